/*
 * Shows the outcome of an appointment check-in as the last step of the arrival workflow, built
 * from the check-in data and server response stored in the fragment arguments. populateContent
 * chooses the icon, title, subtitle and action label from the arrival status and decides whether
 * to offer eCheckIn. Tapping the action either opens eCheckIn through a deep link or clears the
 * stored arrival status and broadcasts the change, then finishes the host activity. If the
 * fragment is destroyed without the action being taken, onDestroy does the clearing and broadcast
 * instead.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkBuilder;
import epic.mychart.android.library.general.DeepLinkLauncher;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.webapp.WebAppSupport;

import java.util.Optional;

public class AppointmentCheckInResultFragment extends AppointmentFragmentBase {
    /**
     * Set once the icon animation starts and saved in instance state, so a recreated fragment
     * shows the final icon directly.
     */
    private boolean hasAnimated;
    /**
     * Marks that the action button was used, which stops onDestroy from clearing the arrival
     * status a second time or after eCheckIn was launched.
     */
    private boolean actionTaken;

    private void finishHost() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private CheckInData getCheckInData() {
        if (getArguments() == null) {
            componentHost.setTitleResource(getId());
            return null;
        }
        return getArguments().getParcelable("checkInData");
    }

    private CheckInAppointmentResponse getCheckInResponse() {
        if (getArguments() == null) {
            componentHost.setTitleResource(getId());
            return null;
        }
        return getArguments().getParcelable("checkInResponse");
    }

    /**
     * Creates AppointmentCheckInResultFragment
     * @param userContext UserContext (PatientContext)
     * @param data Check In Data
     * @param checkInResponse Check In Response
     * @return AppointmentCheckInResultFragment
     */
    public static AppointmentCheckInResultFragment newInstance(UserContext userContext, CheckInData data, CheckInAppointmentResponse checkInResponse) {
        AppointmentCheckInResultFragment fragment = new AppointmentCheckInResultFragment();
        // The base arguments carry the user context; the check-in data and response go under the
        // keys the two getters read back.
        Bundle args = AppointmentFragmentBase.createArguments(userContext);
        args.putParcelable("checkInData", data);
        args.putParcelable("checkInResponse", checkInResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void populateContent() {
        CheckInData checkInData = getCheckInData();
        CheckInAppointmentResponse checkInResponse = getCheckInResponse();
        // Missing data ends the whole activity rather than showing an empty result.
        if (checkInData == null || checkInResponse == null) {
            finishHost();
            return;
        }

        // Make sure we should show echeckin action
        boolean shouldShowEcheckInAction = checkInResponse.canEcheckIn()
                && SessionState.hasPatientAccess("ECHECKIN", checkInData.getPatient().getPatientIndex())
                && WebAppSupport.isFeatureSupported()
                && checkInResponse.getArrivalStatus() != CheckInAppointmentResponse.ArrivalStatus.SIT_DOWN;

        String title;
        String subtitle;
        String actionText;
        int rightIcon;

        // SIT_DOWN means the patient is checked in: green check, checked-in message and an OK
        // button, and the eCheckIn flag is always false then. Any other status gets the blue arrow
        // and the extra-steps title; when the response allows eCheckIn, the patient has ECHECKIN
        // access and the web app feature is supported, the message and button use the ECHECKIN
        // custom string, otherwise a default message with OK.
        switch (checkInResponse.getArrivalStatus()) {
            case SIT_DOWN:
                rightIcon = R.drawable.greencheck_with_shadow;
                subtitle = getString(R.string.wp_appointment_arrival_nextstep_checkedin_message);
                actionText = getString(R.string.wp_generic_ok);
                title = getString(R.string.wp_appointment_arrival_nextstep_title);
                break;
            default:
                rightIcon = R.drawable.bluearrow_with_shadow;
                title = getString(R.string.wp_appointment_arrival_next_step_extra_steps_title);

                if (shouldShowEcheckInAction) {
                    subtitle = getString(R.string.wp_appointment_arrival_next_step_echeckin_message, CustomStrings.getCustomString(getContext(), CustomStrings.StringType.ECHECKIN));
                    actionText = getString(R.string.wp_appointment_arrival_echeckin_yes,
                            CustomStrings.getCustomString(getContext(), CustomStrings.StringType.ECHECKIN));
                } else {
                    subtitle = getString(R.string.wp_appointment_arrival_nextstep_default_message);
                    actionText = getString(R.string.wp_generic_ok);
                }
                break;
        }

        // A non-empty server message replaces whichever subtitle was chosen, while the title and
        // action label stay.
        if (!StringUtils.isNullOrEmpty(checkInResponse.getMessage())) {
            subtitle = checkInResponse.getMessage();
        }

        setTexts(title, subtitle, actionText, null, null);

        setBottomIcon(R.drawable.calendar_with_shadow);

        // On the first population the pin icon animates into the result icon; later populations,
        // including after recreation, just set the result icon.
        if (hasAnimated) {
            setRightIcon(rightIcon);
        } else {
            animateRightIcon(R.drawable.locationpin_with_shadow, rightIcon);
            hasAnimated = true;
        }

        // The eCheckIn decision is captured in the listener so a tap acts on the same choice the
        // texts show.
        setActionListeners(v -> onActionClicked(shouldShowEcheckInAction, v), null, null);
    }

    private void onActionClicked(boolean shouldShowEcheckin, View v) {
        handleAction(shouldShowEcheckin);
    }

    private void handleAction(boolean shouldShowEcheckIn) {
        // Set before finishing the host so that the following onDestroy does not clear or
        // broadcast again.
        actionTaken = true;

        // The eCheckIn path leaves the arrival status in place and opens eCheckIn for this
        // appointment and patient index through a deep link.
        if (shouldShowEcheckIn && getCheckInData() != null && getContext() != null) {
            // eCheckin
            String activityId = new WPAPIActivityIdentifier.EcheckIn(getCheckInData().getAppointmentId(), false).deepLinkUrl();
            DeepLinkBuilder builder = new DeepLinkBuilder(activityId)
                    .addParameter("patientIndex", String.valueOf(getCheckInData().getPatient().getPatientIndex()));
            DeepLinkLauncher.launchDeepLink(getContext(), builder);
        } else {
            // Without eCheckIn the arrival status is cleared, and the change is broadcast only
            // when a context is still available.
            AppointmentLocationManager.clearArrivalStatus(getContext());
            Optional.ofNullable(getContext())
                    .ifPresent(context -> broadcastStatusChanged(context));
        }

        // Runs on both paths, so the workflow closes after the action.
        finishHost();
    }

    private static final String HAS_ANIMATED_KEY = "hasAnimatedKey";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a saved value hasAnimated stays false and the animation plays.
        if (savedInstanceState != null && savedInstanceState.containsKey(HAS_ANIMATED_KEY)) {
            hasAnimated = savedInstanceState.getBoolean(HAS_ANIMATED_KEY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clear the arrival status if no action was taken
        if (!actionTaken) {
            // Covers leaving the screen by back or any other way without tapping the action; the
            // clearing happens only while a context is available.
            Optional.ofNullable(getContext())
                    .ifPresent(context -> {
                        AppointmentLocationManager.clearArrivalStatus(context);
                        // Uses the same broadcast action as broadcastStatusChanged, so both exits
                        // reach the same receivers.
                        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
                    });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_ANIMATED_KEY, hasAnimated);
    }

    private static void broadcastStatusChanged(@NonNull Context context) {
        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
    }
}
