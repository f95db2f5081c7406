/*
 * Starts the visit guide request as soon as the fragment is created, and shows only a loading
 * message while the request runs. On success the response goes to the listener set through
 * setListener, if there is one. On failure a short generic server-error toast appears, but only
 * while the fragment still has a context. Either way the dialog then dismisses itself, allowing
 * state loss so it can close after the activity has saved its state.
 */
package epic.mychart.android.library.appointments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;

/**
 * Shows that the patient's visit guide is being fetched, and hands it to its listener once the
 * server has it; a failure is told by a toast.
 */
public class VisitGuideLoadingDialog extends DialogFragment {
    public interface Listener {
        void onVisitGuideLoaded(GetVisitGuideResponse response);
    }

    private Listener listener;

    public static VisitGuideLoadingDialog newInstance() {
        return new VisitGuideLoadingDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is read only when the response arrives, so it must be set before then or
        // the response is passed to nobody.
        AppointmentService.getVisitGuide().setCompleteListener(response -> {
            if (listener != null) {
                listener.onVisitGuideLoaded(response);
            }
            dismissAllowingStateLoss();
        }).setErrorListener(exception -> {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
            dismissAllowingStateLoss();
        }).run();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage(R.string.wp_generic_loading_info_message).create();
    }
}
