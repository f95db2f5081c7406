package epic.mychart.android.library.testresults;

import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * Takes a page of testList into the screen: its headers and the next item's id. A new load may
 * start until that id is empty.
 */
class TestResultsListCallback implements ServiceRequest.Callback<ServiceRequest.ListResponse<TestResultHeader>> {
    private final TestResultsActivity activity;

    TestResultsListCallback(TestResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ServiceRequest.ListResponse<TestResultHeader> response) {
        // Pages append, so headers accumulate across loads.
        activity.headers.addAll(response.getItems());
        activity.nextItemId = response.getNextItemId();
        activity.forceReload = false;
        // An empty ID leaves loadStarted set, which blocks any further page request.
        if (!activity.nextItemId.isEmpty()) {
            activity.loadStarted.set(false);
        }
        activity.onLoadComplete();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Forces the next attempt to reload, and clears loadStarted so that attempt may begin.
        activity.forceReload = true;
        activity.loadStarted.set(false);
        activity.onLoadFailed();
        Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }
}
