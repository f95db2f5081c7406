package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the appointment list (just scheduled, wait list, upcoming, past): its title and its
 * appointments' rows. It shows while it has rows.
 */
public class AppointmentListSectionViewModel extends AppointmentListItemViewModel {
    /** Something the user can do with a row's appointment, under its label. */
    public static class Action {
        /**
         * A string resource id, such as R.string.wp_appointments_cancel.
         */
        public final int label;
        public final Runnable run;

        Action(int label, Runnable run) {
            this.label = label;
            this.run = run;
        }
    }

    /** An appointment of the section; on the wait list, with the earlier time offered. */
    public static class Row {
        public final Appointment appointment;
        /**
         * Null for rows outside the wait-list section.
         */
        public final WaitListEntry offer;
        public final Runnable open;
        public final List<Action> actions = new ArrayList<>();

        Row(Appointment appointment, WaitListEntry offer, Runnable open) {
            this.appointment = appointment;
            this.offer = offer;
            this.open = open;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    public AppointmentListSectionViewModel(DisplayText title) {
        super(title);
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * The rows are copied into the section's own list, so the caller may reuse its list. A section
     * with no rows hides.
     */
    void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        update(!rows.isEmpty());
    }
}
