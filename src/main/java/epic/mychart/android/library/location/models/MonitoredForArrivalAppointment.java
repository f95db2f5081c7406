package epic.mychart.android.library.location.models;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.Date;

/**
 * An appointment the app watches for the patient's arrival at its location, with the time of its
 * arrival reminder: the start of its arrival window, else its arrival time.
 */
public class MonitoredForArrivalAppointment {
    private String csn;
    private String locationName;
    private long arrivalTime;
    private long reminderTime;

    /** The appointment to watch for the patient's arrival. */
    public static MonitoredForArrivalAppointment fromAppointment(Appointment appointment) {
        MonitoredForArrivalAppointment monitored = new MonitoredForArrivalAppointment();
        monitored.csn = appointment.getContactSerialNumber();
        monitored.locationName = appointment.getDepartmentOrProviderName();
        Date arrival = appointment.getArrivalDateTime();
        // For example, with a window start of 9:45 and an arrival of 10:00, the reminder is at
        // 9:45. With no window start, it is at 10:00.
        Date reminder = appointment.getArrivalWindowStart() != null ? appointment.getArrivalWindowStart() : arrival;
        // A missing time is stored as 0, so the getters then return the epoch and not null.
        monitored.arrivalTime = arrival != null ? arrival.getTime() : 0;
        monitored.reminderTime = reminder != null ? reminder.getTime() : 0;
        return monitored;
    }

    /** The appointment's contact serial number. */
    public String getCsn() {
        return csn;
    }

    /** Where the patient arrives: the department's (or provider's) name; null if it has none. */
    public String getLocationName() {
        return locationName;
    }

    public Date getArrivalTime() {
        // A new Date is made on each call, so a caller cannot change the stored time.
        return new Date(arrivalTime);
    }

    public Date getReminderTime() {
        return new Date(reminderTime);
    }
}
