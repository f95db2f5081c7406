package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's arrival at appointments: whether the app may watch for it, the arrival reminders
 * of the watched appointments, the arrival check-in and the state of the check-in under way.
 */
public final class AppointmentLocationManager {
    /** Told when the patient leaves a check-in before its answer has come. */
    public interface CheckInWorkflowListener {
        void didCancelCheckInWorkflow();
    }

    private static boolean needsUpdate;
    private static boolean checkInInProgress;
    /**
     * Starts true, so no listener is handed out before any check-in begins.
     */
    private static boolean checkInFinished = true;
    private static String arrivalCsn;
    private static CheckInWorkflowListener checkInWorkflowListener;

    private AppointmentLocationManager() {}

    /** Whether the watched appointments are out of date after appointments changed (e.g. one was canceled); nothing reads it. */
    public static void setNeedsUpdate(boolean needsUpdate) {
        AppointmentLocationManager.needsUpdate = needsUpdate;
    }

    /**
     * Whether arrival can be watched: for a signed-in user of an organization with appointment
     * arrival, with the app's location permissions and the device's location on.
     */
    public static AccessResult getAccessResult(Context context) {
        // Checked in order and the first failure wins. For example, signed out with location off
        // gives NOT_AUTHENTICATED.
        if (SessionState.getAuthenticateResponse() == null || SessionState.getWebServer() == null) {
            return AccessResult.NOT_AUTHENTICATED;
        }
        if (!SessionState.getWebServer().isFeatureAvailable(SupportedFeature.MO_APPOINTMENT_ARRIVAL)) {
            return AccessResult.FEATURE_NOT_AVAILABLE;
        }
        if (LocationUtil.shouldRequestPermissions()) {
            return AccessResult.MISSING_APP_PERMISSION;
        }
        // A missing LocationManager counts as location switched off.
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)
                ? AccessResult.ACCESS_ALLOWED : AccessResult.FEATURE_SETTING_DISABLED;
    }

    /**
     * The arrival check-in for the appointment (its contact serial number) of the patient; null
     * without a patient. One from a notification or reminder starts a task of its own.
     */
    public static Intent createArrivalIntent(Context context, String csn, MonitoredForArrivalAppointment appointment, PatientAccess patient,
                                             boolean isFromNotification, boolean isUserInitiated) {
        if (patient == null) {
            return null;
        }
        PatientContext patientContext = ContextProvider.getInstance().getPatientContext(SessionState.getWebServer(),
                SessionState.getAuthenticateResponse(), patient);
        Intent intent = AppointmentArrivalCheckInActivity.createCheckInIntent(context, patientContext,
                new CheckInData(csn, patient.getPatientIndex(), appointment != null ? appointment.getLocationName() : null));
        if (isFromNotification) {
            // Starting an activity from outside an activity, such as from an alarm or
            // notification, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The arrival reminders: the watched appointments, each with its reminder's time. */
    public static List<MonitoredForArrivalAppointment> getArrivalReminders(Context context) {
        return AppointmentArrivalMonitoringManager.getMonitoredAppointments(context);
    }

    /**
     * Watches those of the upcoming appointments that are to be watched for arrival, in place of
     * the ones before, whose scheduled reminders are canceled; null watches none.
     */
    public static void setArrivalReminders(Context context, List<Appointment> upcomingAppointments) {
        // The old list must be read before it is overwritten below, or its alarms could no longer
        // be found to cancel.
        AppointmentReminderScheduler.getInstance(context).cancelReminders(getArrivalReminders(context));
        List<MonitoredForArrivalAppointment> monitored = new ArrayList<>();
        if (upcomingAppointments != null) {
            for (Appointment appointment : upcomingAppointments) {
                if (AppointmentArrivalMonitoringManager.shouldMonitor(appointment)) {
                    monitored.add(MonitoredForArrivalAppointment.fromAppointment(appointment));
                }
            }
        }
        // No alarm is set here. The stored list is empty when no appointment qualifies.
        AppointmentArrivalMonitoringManager.setMonitoredAppointments(context, monitored);
    }

    /** A check-in for the appointment (its contact serial number) is sent: its answer is awaited. */
    public static void startCheckIn(String csn) {
        arrivalCsn = csn;
        checkInInProgress = true;
        // Clearing this makes the workflow listener available until the answer comes.
        checkInFinished = false;
    }

    public static boolean isCheckInInProgress() {
        return checkInInProgress;
    }

    public static void setCheckInInProgress(boolean inProgress) {
        checkInInProgress = inProgress;
    }

    public static void setCheckInFinished(boolean finished) {
        checkInFinished = finished;
    }

    public static void setCheckInWorkflowListener(CheckInWorkflowListener listener) {
        checkInWorkflowListener = listener;
    }

    /** Whom to tell that the patient left the check-in; null once its answer has come (nothing to cancel). */
    public static CheckInWorkflowListener getCheckInWorkflowListener() {
        return checkInFinished ? null : checkInWorkflowListener;
    }

    /**
     * The arrival checked in for is settled: its appointment is no longer watched and its reminder
     * is canceled.
     */
    public static void clearArrivalStatus(Context context) {
        // Without a started check-in there is nothing to settle.
        if (context == null || arrivalCsn == null) {
            return;
        }
        List<MonitoredForArrivalAppointment> monitored = getArrivalReminders(context);
        // Matches are collected first, because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        List<MonitoredForArrivalAppointment> settled = new ArrayList<>();
        for (MonitoredForArrivalAppointment appointment : monitored) {
            if (arrivalCsn.equals(appointment.getCsn())) {
                settled.add(appointment);
            }
        }
        // The matches are the same objects, so removeAll finds them even when equals is only
        // identity.
        monitored.removeAll(settled);
        AppointmentReminderScheduler.getInstance(context).cancelReminders(settled);
        AppointmentArrivalMonitoringManager.setMonitoredAppointments(context, monitored);
        // Reset, so a repeated call does nothing until the next startCheckIn.
        arrivalCsn = null;
    }
}
