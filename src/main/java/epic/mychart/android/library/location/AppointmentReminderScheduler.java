package epic.mychart.android.library.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.SessionState;

import java.util.List;

/**
 * Arrival reminders as the device's alarms: at a reminder's time the arrival check-in of its
 * appointment opens. One alarm per appointment (by its contact serial number).
 */
public final class AppointmentReminderScheduler {
    private final Context context;

    private AppointmentReminderScheduler(Context context) {
        this.context = context;
    }

    /** The scheduler of the application's alarms (it keeps nothing of its own). */
    public static AppointmentReminderScheduler getInstance(Context context) {
        // Holds only the application context, so no activity is kept alive.
        return new AppointmentReminderScheduler(context.getApplicationContext());
    }

    /** An alarm for each reminder still to come, for the current patient. */
    public void scheduleReminders(List<MonitoredForArrivalAppointment> reminders) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (MonitoredForArrivalAppointment reminder : reminders) {
            // Without a current patient the intent is null and no alarm is set.
            Intent arrival = AppointmentLocationManager.createArrivalIntent(context, reminder.getCsn(), reminder,
                    SessionState.getCurrentPatientAccess(), true, false);
            // Reminder times already past are skipped.
            if (arrival != null && reminder.getReminderTime().getTime() > System.currentTimeMillis()) {
                // RTC_WAKEUP wakes the device at the wall-clock time. The request code is the
                // csn's hash, so rescheduling the same appointment replaces its alarm through
                // FLAG_UPDATE_CURRENT.
                alarmManager.set(AlarmManager.RTC_WAKEUP, reminder.getReminderTime().getTime(), PendingIntent.getActivity(context,
                        reminder.getCsn().hashCode(), arrival, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
    }

    public void cancelReminders(List<MonitoredForArrivalAppointment> reminders) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (MonitoredForArrivalAppointment reminder : reminders) {
            // A PendingIntent is matched by request code and the intent's target, not its extras.
            // FLAG_NO_CREATE returns null rather than creating one just to cancel it.
            PendingIntent alarm = PendingIntent.getActivity(context, reminder.getCsn().hashCode(),
                    new Intent(context, AppointmentArrivalCheckInActivity.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (alarm != null) {
                alarmManager.cancel(alarm);
                // Cancels the PendingIntent too, so a later FLAG_NO_CREATE lookup finds nothing.
                alarm.cancel();
            }
        }
    }
}
