package epic.mychart.android.library.location.models;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * An appointment the app watches for the patient's arrival at its location.
 */
public class MonitoredForArrivalAppointment {
    private String csn;

    /** The appointment to watch for the patient's arrival. */
    public static MonitoredForArrivalAppointment fromAppointment(Appointment appointment) {
        MonitoredForArrivalAppointment monitored = new MonitoredForArrivalAppointment();
        monitored.csn = appointment.getContactSerialNumber();
        return monitored;
    }

    /** The appointment's contact serial number. */
    public String getCsn() {
        return csn;
    }
}
