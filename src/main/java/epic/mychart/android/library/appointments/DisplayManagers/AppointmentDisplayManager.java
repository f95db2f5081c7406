package epic.mychart.android.library.appointments.DisplayManagers;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Department;

/**
 * Which appointments the app shows, and what it offers for them.
 */
public final class AppointmentDisplayManager {
    private AppointmentDisplayManager() {}

    /** An appointment shows unless it is hidden or its department is. */
    public static boolean shouldDisplay(Appointment appointment) {
        Department department = appointment.getPrimaryDepartment();
        // An appointment with no primary department shows as long as it is not hidden itself.
        return !appointment.isHidden() && (department == null || !department.isHidden());
    }

    /** A past visit has details to open once it took place: not canceled, missed or left unseen. */
    public static boolean canOpenVisitDetails(Appointment appointment) {
        // Any status display at all blocks the details, whatever its text.
        return appointment.getStatusDisplay() == null;
    }
}
