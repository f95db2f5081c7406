package epic.mychart.android.library.location.interfaces;

/**
 * Told the patient's answer to arrival reminders for the upcoming appointments.
 */
public interface AppointmentReminderListener {
    /**
     * This is true when the patient accepts reminders and false when they decline.
     */
    void onReminderChoice(boolean setReminder);
}
