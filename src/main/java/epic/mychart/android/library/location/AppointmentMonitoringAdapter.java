/*
 * Binds watched appointments to RecyclerView rows, one row per list entry. Each row shows the
 * place, a line with the contact serial number and arrival time, and a line with the reminder
 * time. Views are looked up again on every bind.
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.text.DateFormat;
import java.util.List;

/**
 * A row for each watched appointment: where, its contact serial number and arrival time, and its
 * reminder's time.
 */
public class AppointmentMonitoringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and never copied, so a caller who changes this list must notify the
     * adapter.
     */
    private final List<MonitoredForArrivalAppointment> appointments;

    public AppointmentMonitoringAdapter(List<MonitoredForArrivalAppointment> appointments) {
        this.appointments = appointments;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
        // row is inflated without being attached, since RecyclerView adds it itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_apt_list_row, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MonitoredForArrivalAppointment appointment = appointments.get(position);
        View row = holder.itemView;
        // A new formatter is made on each bind: medium date and short time, in the default locale.
        // Both times in a row use it.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        ((TextView) row.findViewById(R.id.wp_apt_row_title)).setText(appointment.getLocationName());
        ((TextView) row.findViewById(R.id.wp_apt_row_date)).setText(row.getContext().getString(R.string.wp_appointment_arrival_monitoring_arrival,
                appointment.getCsn(), format.format(appointment.getArrivalTime())));
        ((TextView) row.findViewById(R.id.wp_apt_row_detail)).setText(row.getContext().getString(R.string.wp_appointment_arrival_monitoring_reminder,
                format.format(appointment.getReminderTime())));
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }
}
