package epic.mychart.android.library.testresults;

import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.TestResultsResponse;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * Takes a page of TestResults/List into the screen: its headers, the organizations' trackers and
 * the organizations that failed. A new load may start while some organization is not done.
 */
class TestResultsLoadCallback implements ServiceRequest.Callback<TestResultsResponse> {
    private final TestResultsActivity activity;

    TestResultsLoadCallback(TestResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(TestResultsResponse response) {
        activity.headers.addAll(response.getHeaders());
        // The trackers and failed organizations are replaced on every page, while the headers
        // accumulate.
        activity.trackers = response.getTrackers();
        activity.organizations = response.getFailedOrganizations();
        activity.forceReload = false;
        // One unfinished tracker is enough to allow another load. With every tracker done, or none
        // returned, loadStarted stays set.
        for (IncrementalLoadingTracker tracker : activity.trackers) {
            if (!tracker.isDone()) {
                activity.loadStarted.set(false);
            }
        }
        activity.onLoadComplete();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Forces a reload next time, and clears loadStarted so a retry may begin.
        activity.forceReload = true;
        activity.loadStarted.set(false);
        activity.onLoadFailed();
        Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }
}
