package epic.mychart.android.library.location;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.util.ArrayList;
import java.util.List;

/**
 * The appointments watched for arrival, kept as a JSON list in the "AppointmentArrivalMonitoring"
 * preferences so that the watch outlives the app's process.
 */
public final class AppointmentArrivalMonitoringManager {
    /**
     * Changing the file name or key loses the list saved by earlier runs.
     */
    private static final String PREFS = "AppointmentArrivalMonitoring";
    private static final String KEY_APPOINTMENTS = "MonitoredAppointments";

    private AppointmentArrivalMonitoringManager() {}

    /**
     * Whether the patient's arrival at the appointment is watched: one at a place (no video visit),
     * not canceled or checked in yet, whose arrival time is known and where the patient may say
     * they have arrived.
     */
    public static boolean shouldMonitor(Appointment appointment) {
        return !appointment.isCanceled() && !appointment.isVideoVisit() && appointment.isCheckInEligible()
                && appointment.isUserInitiatedArrivalAllowed() && appointment.getArrivalStatus() != Appointment.ArrivalStatus.CHECKEDIN;
    }

    public static List<MonitoredForArrivalAppointment> getMonitoredAppointments(Context context) {
        // MODE_PRIVATE keeps the list readable by this app only.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_APPOINTMENTS, null);
        // With no stored value, or stored JSON "null", the result is an empty list, so callers
        // never get null.
        List<MonitoredForArrivalAppointment> appointments = json == null ? null
                : new Gson().fromJson(json, new TypeToken<List<MonitoredForArrivalAppointment>>() {}.getType());
        // A new list on each call; changing it stores nothing until setMonitoredAppointments.
        return appointments == null ? new ArrayList<>() : appointments;
    }

    /** The first watched appointment; null when none is watched. */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        List<MonitoredForArrivalAppointment> appointments = getMonitoredAppointments(context);
        return appointments.isEmpty() ? null : appointments.get(0);
    }

    static void setMonitoredAppointments(Context context, List<MonitoredForArrivalAppointment> appointments) {
        // Replaces the whole list. apply() writes to disk later, but a following read already sees
        // the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_APPOINTMENTS, new Gson().toJson(appointments)).apply();
    }
}
