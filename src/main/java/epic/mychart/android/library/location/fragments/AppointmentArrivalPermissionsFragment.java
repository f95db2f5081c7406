/*
 * Turns the permission step's outcomes into navigation. Once the location permissions are held,
 * whether granted in the dialog or changed in settings, the step replaces itself with the setup
 * step in its host. Declining reports "no reminders" to the activity and finishes it. The settings
 * receiver is registered only between onStart and onStop, so a permission-setting broadcast is
 * acted on only while the step is started.
 */
package epic.mychart.android.library.location.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.interfaces.AppointmentReminderListener;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * The step before arrival setup while the app lacks the location permissions: Continue asks Android
 * for them (or, once Android no longer asks, opens the app's settings) and with them goes on to the
 * setup step; Not now declines the reminders.
 */
public class AppointmentArrivalPermissionsFragment extends AppointmentFragmentBase {
    /**
     * Request code handed to the activity when it opens the app's settings screen.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 3101;

    /** The permissions may have changed in the app's settings. */
    private final BroadcastReceiver settingChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked again on every broadcast. The step moves on only when nothing is left to
            // request, so a broadcast while permissions are still missing leaves it showing.
            if (!LocationUtil.shouldRequestPermissions()) {
                showSetup();
            }
        }
    };

    public static AppointmentArrivalPermissionsFragment newInstance(UserContext userContext) {
        AppointmentArrivalPermissionsFragment fragment = new AppointmentArrivalPermissionsFragment();
        fragment.setArguments(createArguments(userContext));
        return fragment;
    }

    @Override
    void populateContent() {
        // The third text is null, so setTexts hides the third button. Continue and Not now take
        // the first two buttons.
        setTexts(getString(R.string.wp_appointment_arrival_permissions_title), getString(R.string.wp_appointment_arrival_permissions_message),
                getString(R.string.wp_appointment_arrival_permissions_continue), getString(R.string.wp_appointment_arrival_permissions_not_now), null);
        setBottomIcon(R.drawable.calendar_with_shadow);
        setRightIcon(R.drawable.locationpin_with_shadow);
        // Not now casts the activity to AppointmentReminderListener, so the host activity must
        // implement it. The activity is then finished, which ends the workflow.
        setActionListeners(v -> requestPermissions(), v -> {
            ((AppointmentReminderListener) requireActivity()).onReminderChoice(false);
            requireActivity().finish();
        }, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver never runs showSetup on a stopped
        // fragment.
        BroadcastManager.registerReceiver(requireContext(), settingChanged, AppointmentArrivalSetupActivity.ACTION_PERMISSION_SETTING_CHANGED);
    }

    @Override
    public void onStop() {
        BroadcastManager.unregisterReceiver(requireContext(), settingChanged);
        super.onStop();
    }

    private void requestPermissions() {
        // The host activity must be a MyChartActivity. The helper gets the title and
        // denied-message strings and the SHOW_IF_NEVER_ASK_AGAIN behavior; only a grant or a
        // denial leads to action in this step.
        PermissionUtil.requestPermission((MyChartActivity) requireActivity(), PermissionGroup.LOCATION,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN, R.string.wp_appointment_arrival_permissions_title,
                R.string.wp_appointment_arrival_permissions_denied, new PermissionUtil.PermissionListener() {
                    @Override
                    public void onPermissionDenied() {
                        // Android no longer asks: the app's settings can still grant them
                        requireActivity().startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireContext().getPackageName(), null)), PERMISSIONS_REQUEST_CODE);
                    }

                    // Nothing happens, and the step stays as it is.
                    @Override
                    public void onPermissionNotRequested() {
                    }

                    // Nothing happens here either, so the user can tap Continue again.
                    @Override
                    public void onDialogNotShown() {
                    }

                    @Override
                    public void onPermissionGranted() {
                        showSetup();
                    }
                });
    }

    private void showSetup() {
        // componentHost is null when the activity is not an IComponentHost. In that case the step
        // simply stays.
        if (componentHost != null) {
            // REPLACEMENT swaps this step for the setup step, which carries the same user context.
            componentHost.navigateTo(AppointmentArrivalSetupFragment.newInstance(getUserContext()), NavigationType.REPLACEMENT, null);
        }
    }
}
