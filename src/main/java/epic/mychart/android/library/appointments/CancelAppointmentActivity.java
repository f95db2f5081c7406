/*
 * Shows one appointment and a confirm button worded for either a direct cancellation or a
 * cancellation request. A tap calls AppointmentService once and disables the button while the call
 * runs. On success it sets the result the caller expects and closes; on error it shows a toast and
 * lets the user try again.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.IntentCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Cancels an appointment once the user confirms: directly (the server removes it; the result
 * names the canceled appointments, extras_canceled_appts, with extras_isDirCancel), or by asking
 * the organization to (the result is 102, a changed schedule).
 */
public class CancelAppointmentActivity extends AppCompatActivity {
    /**
     * Extras that createIntent writes and onCreate reads back; both places must use the same keys.
     */
    private static final String EXTRA_APPOINTMENT = "CancelAppointmentActivity.EXTRA_APPOINTMENT";
    private static final String EXTRA_IS_DIRECT = "CancelAppointmentActivity.EXTRA_IS_DIRECT";
    /** The result of a cancellation that was asked for. */
    static final int RESULT_SCHEDULE_CHANGED = 102;

    public static Intent createIntent(Context context, Appointment appointment, boolean isDirect) {
        return new Intent(context, CancelAppointmentActivity.class).putExtra(EXTRA_APPOINTMENT, appointment).putExtra(EXTRA_IS_DIRECT, isDirect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_apt_cancel_activity);
        // The appointment extra is required, because its title is read right away.
        Appointment appointment = IntentCompat.getParcelableExtra(getIntent(), EXTRA_APPOINTMENT, Appointment.class);
        // A missing flag means a cancellation request rather than a direct one.
        boolean isDirect = getIntent().getBooleanExtra(EXTRA_IS_DIRECT, false);
        ((TextView) findViewById(R.id.wp_apt_cancel_appointment)).setText(appointment.getDisplayTitle(this));
        ((TextView) findViewById(R.id.wp_apt_cancel_message)).setText(isDirect ? R.string.wp_appointments_cancel_message : R.string.wp_appointments_request_cancel_message);
        TextView button = findViewById(R.id.wp_apt_cancel_button);
        button.setText(isDirect ? R.string.wp_appointments_cancel : R.string.wp_appointments_request_cancel);
        button.setOnClickListener(v -> {
            // Disabling the button stops a second tap from sending another cancellation while the
            // first is in flight.
            v.setEnabled(false);
            AppointmentService.cancelAppointment(appointment.getContactSerialNumber(), isDirect).setCompleteListener(answer -> {
                if (isDirect) {
                    // The list holds just this appointment's contact serial number, alongside the
                    // flag that marks a direct cancellation.
                    setResult(RESULT_OK, new Intent().putExtra("extras_isDirCancel", true).putStringArrayListExtra("extras_canceled_appts",
                            new ArrayList<>(Collections.singletonList(appointment.getContactSerialNumber()))));
                } else {
                    setResult(RESULT_SCHEDULE_CHANGED);
                }
                // The screen closes only after success; on error it stays open.
                finish();
            }).setErrorListener(exception -> {
                // Re-enabling the button lets the user retry after the error toast.
                v.setEnabled(true);
                Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }).run();
        });
    }
}
