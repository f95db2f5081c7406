/*
 * Runs the setup flow for appointment arrival reminders. createSetupIntent builds an intent only
 * when the location access result is one this flow can act on; the base class then reads the user
 * context from it and opens either a permissions step or the setup step, depending on whether
 * location permissions still need to be requested. The outcome arrives through onReminderChoice,
 * and leaving the flow with no steps left counts as declining.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.AppointmentReminderScheduler;
import epic.mychart.android.library.location.fragments.AppointmentArrivalPermissionsFragment;
import epic.mychart.android.library.location.fragments.AppointmentArrivalSetupFragment;
import epic.mychart.android.library.location.interfaces.AppointmentReminderListener;
import epic.mychart.android.library.utilities.LocationUtil;

public class AppointmentArrivalSetupActivity extends AppointmentArrivalActivity implements AppointmentReminderListener {
    private static final int PERMISSIONS_REQUEST_CODE = 3101;

    public static final String ACTION_PERMISSION_SETTING_CHANGED = "epic.mychart.android.library.broadcast.AppointmentArrivalSetupActivity#ACTION_PERMISSION_SETTING_CHANGED";

    public static final String USER_CONTEXT = "userContext";

    private UserContext userContext;

    public static Intent createSetupIntent(Context context, UserContext userContext) {
        // Any other access result returns null, so callers must check before starting the
        // activity.
        Intent intentToReturn = null;
        AccessResult accessResult = AppointmentLocationManager.getAccessResult(context);
        if (accessResult == AccessResult.ACCESS_ALLOWED || accessResult == AccessResult.FEATURE_SETTING_DISABLED
                || accessResult == AccessResult.MISSING_APP_PERMISSION) {
            intentToReturn = new Intent(context, AppointmentArrivalSetupActivity.class);
            intentToReturn.putExtra(USER_CONTEXT, userContext);
        }
        return intentToReturn;
    }

    @Override
    protected void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any result for the permissions request, whatever its result code, is broadcast so
        // listeners can re-check the setting; the parent then handles every result.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // Notify permission setting changed
                BroadcastManager.sendBroadcast(this, ACTION_PERMISSION_SETTING_CHANGED);
                break;
            default:
                break;
        }

        super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Fragment getInitialFragment() {
        // Permissions are asked for first when needed; otherwise the flow starts at the setup
        // step.
        if (LocationUtil.shouldRequestPermissions()) {
            return AppointmentArrivalPermissionsFragment.newInstance(userContext);
        } else  {
            return AppointmentArrivalSetupFragment.newInstance(userContext);
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        userContext = intent.getParcelableExtra(USER_CONTEXT);
    }

    @Override
    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public void onNoMoreSteps() {
        onReminderChoice(false);
    }

    @Override
    public void onReminderChoice(boolean setReminder) {
        // Accepting schedules the reminders already stored by AppointmentLocationManager;
        // declining clears that stored list and shows a long toast.
        if(setReminder) {
            AppointmentReminderScheduler.getInstance(this).scheduleReminders(AppointmentLocationManager.getArrivalReminders(this));
        } else {
            AppointmentLocationManager.setArrivalReminders(this, null);
            ToastUtil.makeText(this, R.string.wp_appointment_arrival_decline_reminder, Toast.LENGTH_LONG).show();
        }
    }
}
