/*
 * Confirmation dialog built from fragment arguments. newInstance stores the action, URL and
 * download details in a Bundle, and onCreateDialog reads the action to pick the message. OK
 * forwards all three values to the target fragment. Because they live in arguments, a dialog
 * recreated after a configuration change shows the same content.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * Asks before the app leaves for another app or downloads a file; on yes the target fragment
 * (a Listener) is told to go ahead.
 */
public class ExternalJumpDialogFragment extends DialogFragment {
    public enum Action {
        LAUNCH_APP,
        DOWNLOAD_FILE
    }

    public interface Listener {
        void onExternalJumpAction(Action action, Uri url, FileDownloadArgs fileDownloadArgs);
    }

    /**
     * The keys carry the class name as a prefix so they stay apart from other argument keys.
     */
    private static final String KEY_ACTION = "ExternalJumpDialogFragment.KEY_ACTION";
    private static final String KEY_URL = "ExternalJumpDialogFragment.KEY_URL";
    private static final String KEY_DOWNLOAD_ARGS = "ExternalJumpDialogFragment.KEY_DOWNLOAD_ARGS";

    public static ExternalJumpDialogFragment newInstance(Action action, Uri url, FileDownloadArgs fileDownloadArgs) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTION, action);
        // A null url or null download args is stored as null and later handed to the listener as
        // null.
        args.putParcelable(KEY_URL, url);
        args.putParcelable(KEY_DOWNLOAD_ARGS, fileDownloadArgs);
        ExternalJumpDialogFragment fragment = new ExternalJumpDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every action other than DOWNLOAD_FILE, LAUNCH_APP included, shows the launch-app
        // message.
        Action action = (Action) requireArguments().getSerializable(KEY_ACTION);
        return new AlertDialog.Builder(requireContext())
                .setMessage(action == Action.DOWNLOAD_FILE ? R.string.wp_external_jump_download_message : R.string.wp_external_jump_launch_app_message)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> {
                    // If there is no target fragment, or it isn't a Listener, OK only closes the
                    // dialog. The caller must set the target with setTargetFragment before
                    // showing. Cancel has a null listener, so it only dismisses.
                    if (getTargetFragment() instanceof Listener) {
                        ((Listener) getTargetFragment()).onExternalJumpAction(action,
                                requireArguments().getParcelable(KEY_URL), requireArguments().getParcelable(KEY_DOWNLOAD_ARGS));
                    }
                })
                .setNegativeButton(R.string.wp_generic_cancel, null)
                .create();
    }
}
