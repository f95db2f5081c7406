package epic.mychart.android.library.location.models;

/**
 * An appointment the app watches for the patient's arrival at its location.
 */
public class MonitoredForArrivalAppointment {
    private String csn;

    /** The appointment's contact serial number. */
    public String getCsn() {
        return csn;
    }
}
