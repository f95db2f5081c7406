package epic.mychart.android.library.appointments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The appointment list's entries one under another.
 */
public class AppointmentListLayoutManager extends LinearLayoutManager {
    public AppointmentListLayoutManager(Context context) {
        // Vertical and not reversed: the first entry is at the top.
        super(context, VERTICAL, false);
    }
}
