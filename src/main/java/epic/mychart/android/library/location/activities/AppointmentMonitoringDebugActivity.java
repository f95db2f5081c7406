/*
 * Shows a debug list of the appointments currently monitored for arrival, read from
 * AppointmentArrivalMonitoringManager and bound to a RecyclerView. The list is read once when
 * views are set up, and an empty-state view is shown when it has no items. Loading, refresh and
 * saved-state hooks are left as no-ops.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentMonitoringAdapter;

/**
 * Shows the list of appointments being monitored for arrival.
 */
public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {

    private ViewGroup emptyStateView;
    private RecyclerView recyclerView;
    private AppointmentMonitoringAdapter adapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void loadData() {}

    @Override
    protected void setupTitle() {
        // The title is a fixed string, not a resource.
        setTitle("Monitored Appointments");
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected void refreshContent() {
    }

    @Override
    protected void setupViews() {
        emptyStateView = findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built once here and onResume does not reload it, so changes made
        // elsewhere appear only after the views are set up again.
        adapter = new AppointmentMonitoringAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));
        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() > 0) {
            // INVISIBLE hides the empty state but keeps its layout space.
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected boolean handleRetainedObject(Object message) {
        return false;
    }

    @Override
    protected void restoreAttributes(Bundle attributes) {

    }

    @Override
    protected void saveAttributes(Bundle attributes) {

    }

    @Override
    protected Object getRetainedObject() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
