package epic.mychart.android.library.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs.
 */
public final class DialogHelper {
    private DialogHelper() {}

    /** What the user does with an alert that has a positive and a negative button. */
    public interface AlertDialogListener {
        void onNegativeClick(DialogInterface dialog, int which);

        void onPositiveClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /** What the user does with an alert that has one button. */
    public interface AlertListener {
        void onClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /** Shows an alert with the title, the message and one button. */
    public static AlertDialog showAlert(Activity activity, int title, int message, int button, AlertListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener::onClick)
                .setOnDismissListener(listener::onDismiss)
                .show();
    }

    /** Shows an alert with the message and the two buttons; a title of 0 shows none. */
    public static AlertDialog showAlertDialog(Activity activity, int title, int message, int positiveButton, int negativeButton, AlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveButton, listener::onPositiveClick)
                .setNegativeButton(negativeButton, listener::onNegativeClick)
                .setOnDismissListener(listener::onDismiss);
        if (title != 0) {
            builder.setTitle(title);
        }
        return builder.show();
    }
}
