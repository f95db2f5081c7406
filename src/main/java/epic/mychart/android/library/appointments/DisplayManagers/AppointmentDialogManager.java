/*
 * Builds the appointment screens' confirmations, messages and toasts through AlertUtil. The
 * wait-list dialogs share confirm, whose positive button runs the caller's action and whose "not
 * now" button does nothing more. Dates are formatted through AppointmentListAdapter.formatDate so
 * that they match the list. Each dialog is shown through the activity's support fragment manager,
 * so the context must be a FragmentActivity.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.utilities.AlertUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListAdapter;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * The appointment screens' dialogs and confirmations. The context is the screen's activity.
 */
public final class AppointmentDialogManager {
    private AppointmentDialogManager() {}

    /** Asks whether the appointment should move to the offered time; onAccept runs if so. */
    public static void showAcceptWaitListDialog(Context context, WaitListEntry entry, Runnable onAccept) {
        // The offer is shown with both date and time in the entry's zone; an entry with no offer
        // date gives an empty string.
        String offer = AppointmentListAdapter.formatDate(entry.getOfferDateTime(), entry.getTimeZone(), false);
        confirm(context, R.string.wp_appointments_accept_offer_title, context.getString(R.string.wp_appointments_accept_offer_message, offer),
                R.string.wp_appointments_accept_offer, onAccept);
    }

    /** Asks whether the patient should leave the wait list; onRemove runs if so. */
    public static void showRemoveWaitListDialog(Context context, WaitListEntry entry, Runnable onRemove) {
        confirm(context, R.string.wp_appointments_remove_wait_list_title, context.getString(R.string.wp_appointments_remove_wait_list_message),
                R.string.wp_appointments_remove_wait_list, onRemove);
    }

    public static void showUpdateSuccess(Context context) {
        Toast.makeText(context, R.string.wp_appointments_updated, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String title, String message) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, null, title, message, true);
        // The OK button gets no listener, so the dialog has nothing to run when it is dismissed.
        alert.setPositiveButton(context.getString(R.string.wp_generic_ok), null);
        // A context that is not a FragmentActivity fails this cast with a ClassCastException.
        alert.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    /** The appointment's time, status, instructions and copay. */
    public static void showAppointmentInfo(Context context, Appointment appointment) {
        // Only the parts the appointment has are added, one per line; an appointment with none of
        // them gives an empty message under its title.
        List<String> lines = new ArrayList<>();
        if (appointment.getDateTime() != null) {
            lines.add(AppointmentListAdapter.formatDate(appointment.getDateTime(), appointment.getEffectiveTimeZone(), false));
        }
        DisplayText status = appointment.getStatusDisplay();
        if (status != null) {
            lines.add(status.getText(context));
        }
        // The surgery case text is added as it stands, with no formatting.
        if (appointment.getSurgeryCaseText() != null) {
            lines.add(appointment.getSurgeryCaseText());
        }
        // The copay line needs both a copay and an amount; a copay with a null amount is skipped.
        if (appointment.getCopay() != null && appointment.getCopay().getAmount() != null) {
            lines.add(context.getString(R.string.wp_appointments_copay, appointment.getCopay().getAmount()));
        }
        showMessage(context, appointment.getDisplayTitle(context), String.join("\n", lines));
    }

    /**
     * The title and action are string resource IDs, while the message is already resolved text.
     */
    private static void confirm(Context context, int title, String message, int action, Runnable onConfirm) {
        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlert(context, null, context.getString(title), message, true);
        alert.setPositiveButton(context.getString(action), (dialog, which) -> onConfirm.run());
        alert.setNegativeButton(context.getString(R.string.wp_appointments_not_now), null);
        alert.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }
}
