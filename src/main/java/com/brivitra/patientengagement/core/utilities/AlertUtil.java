/*
 * Builds alert dialogs as DialogFragment instances. makeAlert puts the title and message in the
 * fragment's argument bundle and sets cancelability. The caller then sets buttons and a dismiss
 * listener on the returned fragment. When the framework creates the dialog, onCreateDialog reads
 * the bundle back and the button fields once to assemble an AlertDialog.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Alerts shown as dialog fragments, so they survive the activity being recreated. Title, message
 * and cancelability are kept in the arguments; the buttons are set before show.
 */
public final class AlertUtil {
    private AlertUtil() {}

    /**
     * An alert with an optional title, drawn in the app's theme (IPETheme carries no colours).
     */
    public static AlertDialogFragment makeAlert(Context context, @Nullable IPETheme theme, @Nullable CharSequence title,
                                                CharSequence message, boolean cancelable) {
        // The keys "title" and "message" must match the ones onCreateDialog reads. A null title is
        // stored as null and passed to setTitle unchanged.
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putCharSequence("message", message);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        // Cancelability is set on the fragment, not on a dialog, so DialogFragment applies it to
        // whatever dialog onCreateDialog returns.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public static class AlertDialogFragment extends DialogFragment {
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnDismissListener dismissListener;

        /**
         * Each setter overwrites any earlier text and listener for that button. Text with a null
         * listener gives a button that only dismisses the dialog.
         */
        public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getCharSequence("title"))
                    .setMessage(args.getCharSequence("message"));
            // A button is added only when its text was set, so a listener set without text is
            // ignored.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // The superclass handles the fragment's own dismissal first, and then the optional
            // caller listener runs with the same dialog.
            super.onDismiss(dialog);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }
}
