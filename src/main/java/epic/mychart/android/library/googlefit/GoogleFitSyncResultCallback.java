/*
 * Ends the upload step of a sync, reaching the fragment, manualSync flag and captured view through
 * the GoogleFitSyncCallback that started the upload.
 */
package epic.mychart.android.library.googlefit;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogHelper;

import java.util.Map;
import java.util.Set;

/**
 * Handles the upload result. On success the caller is told to reload readings and the page tokens
 * are written for each type. Any failure shows an error matching the status.
 */
class GoogleFitSyncResultCallback implements GoogleFitService.SyncResultCallback {
    final GoogleFitSyncCallback callback;
    final Map pageTokens;

    GoogleFitSyncResultCallback(GoogleFitSyncCallback callback, Map pageTokens) {
        this.callback = callback;
        this.pageTokens = pageTokens;
    }

    @Override
    public void onResult(GoogleFitSyncResult fitStatus) {
        // Called after the readings were sent to the web service.
        callback.fragment.setSyncInProgress(false);
        // Subtitles and the last sync time are refreshed whatever the status.
        callback.fragment.refreshLinkedSubtitles();
        if (!callback.manualSync) {
            callback.fragment.showMainContent();
        }

        // Assigned and used only in the failure branch.
        int resultId;
        if (fitStatus == GoogleFitSyncResult.SUCCESS) {
            // Tells the host activity to reload readings; the extra stays in the shared result
            // intent.
            callback.fragment.getResultIntent().putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", true);
            if (callback.fragment.getActivity() != null) {
                callback.fragment.getActivity().setResult(Activity.RESULT_OK, callback.fragment.getResultIntent());
            }

            // For each type in the map, its page token is written under the current linked id.
            Set<Integer> types = pageTokens.keySet();
            for (int type : types) {
                GoogleFitDataWriter.writeData(callback.fragment.getLinkedId(), type, (String) pageTokens.get(type));
            }
            // Once the user has left the screen, the page tokens are kept but there is no one to
            // tell.
            if (callback.fragment.getContext() == null) {
                return;
            }

            String message = callback.fragment.getString(R.string.wp_google_fit_sync_now_message, MyChartManager.getApplicationName(callback.fragment.getContext()));
            // A non-manual sync with a captured view uses a long Snackbar; otherwise a long Toast.
            if (!callback.manualSync && callback.view != null) {
                Snackbar.make(callback.view, message, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(callback.fragment.getContext(), message, Toast.LENGTH_LONG).show();
            }
        } else if (callback.fragment.getContext() != null) {
            // Get the error code
            switch (fitStatus) {
                // The disconnected status also disconnects the Google account on this device.
                case DISCONNECTED:
                    resultId = R.string.wp_google_fit_disconnected_another_device;
                    callback.fragment.disconnectGoogleAccount();
                    break;
                case TIMEOUT:
                    resultId = R.string.wp_google_fit_sync_fail_timeout;
                    break;
                default:
                    resultId = R.string.wp_google_fit_sync_fail_server_error;
                    break;
            }

            // Manual syncs show a Toast because the activity is about to finish; others show an
            // error alert.
            if (callback.manualSync) {
                Toast.makeText(callback.fragment.getContext(), resultId, Toast.LENGTH_LONG).show();
            } else {
                DialogHelper.showErrorAlert(callback.fragment.getContext(), resultId);
            }
        }
        // Runs on every path that reaches the end, success or failure, unless the success branch
        // returned early for a detached fragment.
        callback.fragment.setSyncing(false);
        if(callback.manualSync && callback.fragment.getActivity()!=null) {
            callback.fragment.getActivity().finish();
        }
    }
}
