package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

/**
 * Alerts and confirmations over an activity (the context), as AlertUtil's dialog fragments. A
 * resource id of 0 leaves out the title, or gives the OK button.
 */
public final class DialogHelper {
    public interface ConfirmListener {
        void onNegativeClick(DialogInterface dialog, int which);

        void onPositiveClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    public interface AlertListener {
        void onClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    private DialogHelper() {}

    public static void showErrorAlert(Context context, int messageId) {
        showMessage(context, context.getString(messageId));
    }

    public static void showMessage(Context context, String message) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, ContextProvider.getCurrentTheme(), null, message, true);
        // The button has no listener, so tapping it only closes the alert.
        alert.setPositiveButton(context.getString(android.R.string.ok), null);
        show(context, alert);
    }

    public static void showAlert(Context context, int titleId, int messageId, int buttonId, AlertListener listener) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, ContextProvider.getCurrentTheme(), text(context, titleId), context.getString(messageId), true);
        // A buttonId of 0 falls back to Android's OK text.
        alert.setPositiveButton(context.getString(buttonId != 0 ? buttonId : android.R.string.ok), listener::onClick);
        // listener must not be null. A method reference on a null receiver throws
        // NullPointerException as soon as it is made.
        alert.setOnDismissListener(listener::onDismiss);
        show(context, alert);
    }

    public static void showConfirmation(Context context, int titleId, int messageId, int positiveId, int negativeId, ConfirmListener listener) {
        // Only titleId may be 0. The other ids go straight to getString, which throws
        // Resources.NotFoundException for 0.
        showConfirmationDialog(context, text(context, titleId), context.getString(messageId), context.getString(positiveId), context.getString(negativeId), listener);
    }

    public static void showConfirmationDialog(Context context, String title, String message, String positive, String negative, ConfirmListener listener) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, ContextProvider.getCurrentTheme(), title, message, true);
        alert.setPositiveButton(positive, listener::onPositiveClick);
        alert.setNegativeButton(negative, listener::onNegativeClick);
        alert.setOnDismissListener(listener::onDismiss);
        show(context, alert);
    }

    /**
     * 0 means no title, so the result is null.
     */
    private static String text(Context context, int id) {
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * context must be a FragmentActivity, or the cast throws ClassCastException.
     * commitAllowingStateLoss still adds the alert after the activity has saved its state, where
     * commit would throw. Such an alert can be lost if the activity is recreated.
     */
    private static void show(Context context, AlertUtil.AlertDialogFragment alert) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(alert, null).commitAllowingStateLoss();
    }
}
