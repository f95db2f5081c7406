/*
 * Receives the outcome of a GoogleFitSyncTask started by GoogleFitLinksFragment.startSync.
 * notifyReadings sends the readings for upload and passes the page tokens to
 * GoogleFitSyncResultCallback, while notifyFinished clears the fragment's sync flags and tells the
 * user the result.
 */
package epic.mychart.android.library.googlefit;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CurrentUser;

import java.util.List;
import java.util.Map;

class GoogleFitSyncCallback implements GoogleFitSyncTask.SyncCallback {
    final GoogleFitLinksFragment fragment;
    /**
     * true means started with startSyncNow(true): results show as Toasts and the activity
     * finishes; false restores the main content and uses a Snackbar on the captured view when
     * there is one.
     */
    final boolean manualSync;
    final View view;

    GoogleFitSyncCallback(GoogleFitLinksFragment fragment, boolean manualSync, View view) {
        this.fragment = fragment;
        this.manualSync = manualSync;
        this.view = view;
    }

    @Override
    public void notifyFinished(boolean noNewData) {
        fragment.setSyncInProgress(false);
        fragment.setSyncing(false);
        if (!manualSync) {
            fragment.showMainContent();
            if (noNewData) {
                fragment.updateLastSyncText();
            }
        }
        // Once the user has left the screen there is no one to tell.
        if (fragment.getContext() == null) {
            return;
        }
        // The error message is the default; only noNewData being true switches to the no-new-data
        // message.
        int resultId = R.string.wp_google_fit_sync_now_error_message;
        if (noNewData) {
            resultId = R.string.wp_google_fit_sync_now_no_new_data_message;
        }
        if (!manualSync && view != null) {
            Snackbar.make(view, resultId, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getContext(), resultId, Toast.LENGTH_SHORT).show();
        }
        if(manualSync && fragment.getActivity()!=null) {
            fragment.getActivity().finish();
        }
    }

    @Override
    public void notifyReadings(List readings, Map nextPageTokens) {
        // The readings are uploaded, and the result is handled by GoogleFitSyncResultCallback
        // using the page tokens from the sync.
        GoogleFitService.saveReadings(MyChartManager.getUrlForWebServices(), CurrentUser.getAccountId(), fragment.getLinkedId(),
                readings, fragment.isWifiOnly(), fragment.getSelectedTypesString(), true,
                new GoogleFitSyncResultCallback(this, nextPageTokens));
    }
}
