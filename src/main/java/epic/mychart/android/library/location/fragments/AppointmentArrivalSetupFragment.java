/*
 * Fills the shared step layout with the reminder question, naming the organization from the user
 * context or else a generic clinic text. Accepting loads future appointments, makes them the
 * watched set through the location manager, then reports yes. A failed load shows a server error
 * and stays on the step. Declining reports no at once.
 */
package epic.mychart.android.library.location.fragments;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetAppointmentsResponse;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.interfaces.AppointmentReminderListener;

/**
 * Asks whether the organization may remind the patient to check in when it is time to arrive for
 * the upcoming appointments. Yes watches those appointments (from the server) and tells the host;
 * no tells the host. Either ends the workflow.
 */
public class AppointmentArrivalSetupFragment extends AppointmentFragmentBase {
    public static AppointmentArrivalSetupFragment newInstance(UserContext userContext) {
        AppointmentArrivalSetupFragment fragment = new AppointmentArrivalSetupFragment();
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    @Override
    void populateContent() {
        UserContext userContext = getUserContext();
        // If either the user context or its organization is null, the message uses the "your
        // clinic" string instead.
        String organization = userContext != null && userContext.getOrganization() != null ? userContext.getOrganization().getOrganizationName() : null;
        setTexts(getString(R.string.wp_appointment_arrival_setup_title),
                getString(R.string.wp_appointment_arrival_setup_message, organization != null ? organization : getString(R.string.wp_appointment_arrival_your_clinic)),
                getString(R.string.wp_appointment_arrival_setup_accept), getString(R.string.wp_appointment_arrival_setup_decline), null);
        setBottomIcon(R.drawable.calendar_with_shadow);
        setRightIcon(R.drawable.locationpin_with_shadow);
        setActionListeners(v -> accept(), v -> choose(false), null);
    }

    private void accept() {
        AppointmentService.getAppointments(AppointmentService.Kind.Future).setCompleteListener((GetAppointmentsResponse response) -> {
            // The answer may arrive after the fragment is detached. getContext() is then null, and
            // nothing is saved or reported.
            if (getContext() != null) {
                // Cancels the alarms of the previous watch list and replaces it before the host is
                // told yes.
                AppointmentLocationManager.setArrivalReminders(getContext(), response.getAppointments());
                choose(true);
            }
        }).setErrorListener(exception -> {
            if (getContext() != null) {
                DialogHelper.showErrorAlert(getContext(), R.string.wp_generic_servererror);
            }
        }).run();
    }

    private void choose(boolean setReminder) {
        // If the activity is not an AppointmentReminderListener, nothing is reported and the
        // activity is not finished, so the step stays open.
        if (getActivity() instanceof AppointmentReminderListener) {
            ((AppointmentReminderListener) getActivity()).onReminderChoice(setReminder);
            getActivity().finish();
        }
    }
}
