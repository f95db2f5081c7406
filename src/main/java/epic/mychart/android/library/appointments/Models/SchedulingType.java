package epic.mychart.android.library.appointments.Models;

/**
 * How the patient may schedule a new appointment.
 */
public enum SchedulingType {
    /** In the app's scheduling screens. */
    NATIVE,
    /** On the organization's scheduling page. */
    WEB,
    /** Not at all. */
    NONE
}
