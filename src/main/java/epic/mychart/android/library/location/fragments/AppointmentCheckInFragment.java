/*
 * Registers itself as the shared check-in listener once created, so the location manager can tell
 * it the patient left. A tap starts a check-in only when none is already in progress: it records
 * the appointment in shared state and calls the service. On success the shared state is marked
 * finished and, unless canceled, the step is replaced with the result. On error only the
 * in-progress flag is cleared and an error alert shows.
 */
package epic.mychart.android.library.location.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * The first step of a check-in: the patient says they have arrived for the appointment, the
 * server is told (CheckInAppointment), and its answer shows as the result step. Leaving before
 * the answer drops it.
 */
public class AppointmentCheckInFragment extends AppointmentFragmentBase implements AppointmentLocationManager.CheckInWorkflowListener {
    /**
     * Set by didCancelCheckInWorkflow. Once it is true, a late answer neither navigates nor shows
     * an error.
     */
    private boolean canceled;

    public static AppointmentCheckInFragment newInstance(PatientContext patientContext, CheckInData data) {
        AppointmentCheckInFragment fragment = new AppointmentCheckInFragment();
        Bundle args = createArguments(patientContext);
        // Stored under "checkInData" and read back by getCheckInData.
        args.putParcelable("checkInData", data);
        fragment.setArguments(args);
        return fragment;
    }

    private CheckInData getCheckInData() {
        return getArguments() == null ? null : getArguments().getParcelable("checkInData");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppointmentLocationManager.setCheckInWorkflowListener(this);
    }

    @Override
    void populateContent() {
        CheckInData data = getCheckInData();
        // Without data or a patient, the texts and buttons stay as inflated and no check-in can
        // start.
        if (data == null || data.getPatient() == null) {
            return;
        }
        String message = data.getLocationName() != null ? getString(R.string.wp_appointment_arrival_checkin_message_at, data.getLocationName())
                : getString(R.string.wp_appointment_arrival_checkin_message);
        setTexts(getString(R.string.wp_appointment_arrival_checkin_title), message, getString(R.string.wp_appointment_arrival_checkin_action), null, null);
        setBottomIcon(R.drawable.calendar_with_shadow);
        setRightIcon(R.drawable.locationpin_with_shadow);
        setActionListeners(v -> checkIn(data), null, null);
    }

    private void checkIn(CheckInData data) {
        // Shared static state, so a second tap, or another check-in step, cannot send a duplicate
        // request while one is awaiting its answer.
        if (AppointmentLocationManager.isCheckInInProgress()) {
            return;
        }
        // Recorded before the request. This lets clearArrivalStatus know which appointment to stop
        // watching, and makes getCheckInWorkflowListener return this fragment until the answer
        // arrives.
        AppointmentLocationManager.startCheckIn(data.getAppointmentId());
        AppointmentService.checkInAppointment(data.getPatient(), data.getAppointmentId()).setCompleteListener((CheckInAppointmentResponse response) -> {
            // Finished is marked only on success. After an error, checkInFinished stays false and
            // the listener is still handed out.
            AppointmentLocationManager.setCheckInFinished(true);
            AppointmentLocationManager.setCheckInInProgress(false);
            if (!canceled && componentHost != null) {
                componentHost.navigateTo(AppointmentCheckInResultFragment.newInstance(getUserContext(), data, response), NavigationType.REPLACEMENT, null);
            }
        }).setErrorListener(exception -> {
            // Clearing the flag lets the patient tap again after a failure.
            AppointmentLocationManager.setCheckInInProgress(false);
            if (!canceled && getContext() != null) {
                DialogHelper.showErrorAlert(getContext(), R.string.wp_generic_servererror);
            }
        }).run();
    }

    @Override
    public void didCancelCheckInWorkflow() {
        // Only suppresses what the pending answer would do; the request itself keeps running.
        canceled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared listener so the manager keeps no reference to a destroyed fragment.
        AppointmentLocationManager.setCheckInWorkflowListener(null);
    }
}
