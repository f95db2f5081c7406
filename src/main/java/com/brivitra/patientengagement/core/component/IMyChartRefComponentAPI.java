package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.Date;
import java.util.List;

/**
 * MyChartRef component API
 */
public interface IMyChartRefComponentAPI extends IComponentAPI {
    /**
     * Fetch org terms and conditions.
     * @param isNewUserOnboarding true if user is going through new user onboarding
     * @param listener to listen for when organizationConditions are fetched.
     */
    void fetchOrgTermsConditions(boolean isNewUserOnboarding, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener);

    /**
     * Creates an Intent for the language (locale) screen.
     *
     * @param context the android {@link Context} from which this is called
     * @param userContext the user
     * @return Intent for the language screen
     */
    Intent createLocaleIntent(Context context, final UserContext userContext);

    /**
     * Records that the user has seen the notifications onboarding.
     */
    void markNotificationsOnboardingViewed();

    /**
     * Builds an Intent for the system's notification settings of this app. The caller starts it,
     * since this method only returns the Intent.
     */
    Intent createNotificationSettingsIntent(Context context);

    /**
     * Clears any state that is preserved between onboarding attempts.
     */
    void clearOnboardingState();

    /**
     * Stores one user preference as a string key and value. The onboarding flag is passed through
     * so that a save made during new user onboarding can be handled apart from one made after sign
     * in.
     */
    void saveUserPreference(String key,String value, boolean isNewUserOnboarding);

    /**
     * Clear any notifications.
     */
    void clearNotifications();

    /**
     * Request a sync
     *
     * @param context to request the sync.
     */
    void requestSync(Context context);

    /**
     * Determines if the user has viewed a location onboarding screen for the app.
     * @return true if the user has viewed a location onboarding screen, false otherwise.
     */
    boolean hasUserViewedLocationOnboarding();


    /**
     * Clears the stored state of every favorited organization.
     * @param context android context
     */
    void clearFavoritedOrgsState(Context context);

    /**
     * Determines if the user has viewed a notification onboarding screen for the app.
     * @return true if the user has viewed a notification onboarding screen, false otherwise.
     */
    boolean hasUserViewedNotificationsOnboarding();

    /**
     * Shows a notification onboarding screen for the app.
     * @param context to show the onboarding screen.
     */
    void showNotificationsOnboarding(Context context);

    /**
     * Refreshes the alerts and the home page feed, e.g. after a portal page changed what they show.
     */
    void refreshAlertsAndHomePageFeed(Context context);

    /**
     * Save the credentials for using a particular organization.
     *
     * @param uniqueId ID of the organization for which to save the data.
     * @param credentials data to save for the organization.
     */
    void saveOrgCredentials(String uniqueId, String credentials);

    /**
     * Indicates whether the organization is connected or not.
     *
     * @param uniqueId for which to check if it's connected
     * @return boolean indicating if the org is connected or not.
     */
    boolean isOrgConnected(String uniqueId);

    /**
     * Removes the organization from the device: clears its server session and cache, its saved
     * state and its place in the saved organization list.
     *
     * @param context android context
     * @param orgId the organization.
     */
    void removeOrganizationFromDevice(Context context, String orgId);

    /**
     * Saves the organization as the selected one and clears its stored state; an empty orgId
     * clears the selected organization and the saved organization list instead.
     *
     * @param context android context
     * @param orgId the organization.
     */
    void selectOrgAndClearState(Context context, String orgId);

    /**
     * Enable biometrics for user authentications.
     *
     * @param onEnableBiometricsListener for which to handle events.
     */
    void enableBiometrics(IOnboardingComponentAPI.IOnEnableBiometricsListener onEnableBiometricsListener);

    /**
     * @return whether the branding hides the toolbar.
     */
    boolean shouldHideToolBar();

    /**
     * Starts the sign in task.
     * @param userName to use when signing in
     * @param password to use when signing in
     */
    AsyncTask startSignInTask(String userName, String password);

    /**
     * Attempts to accept the organization terms.
     * @param listener That gets fired when terms have been accepted.
     */
    void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener);

    /**
     * Returns the secondary login methods (SecondaryLoginMethod) available on this device
     * @param context
     * @return list
     */
    List getAvailableSecondaryLoginMethods(Context context);

    /**
     * Loads the organizations.
     * @param context android context
     * @param listener called when loading completes
     */
    void loadOrganizations(Context context, OnWebServiceCompleteListener listener);

    /**
     * Selects the given organization
     * @param orgId
     */
    void selectOrganization(String orgId);

    /**
     * @return whether or not org selection is required.
     */
    boolean isOrgSelectionRequired();

    /**
     * @return the provider view
     */
    View createProviderView(Context context, String providerId, String name, String title, String photoUrl, String orgId, boolean isPcp, boolean isExternal, boolean canMessage, boolean canSchedule, String department, boolean isDxr, String location, String phone);

    /**
     * @return whether the locale has been loaded.
     */
    boolean isLocaleLoaded();

    /**
     * Creates an Intent for marking a health advisory complete, or null without access.
     *
     * @return the Intent
     */
    Intent createHealthAdvisoryMarkCompleteIntent(PatientContext patientContext, Context context, String topicId, String itemStatus, String instanceId, String questionnaireId);

    /**
     * Gets the organization list
     */
    List getOrganizationList();

    /**
     * Records that the user has seen the location onboarding.
     */
    void markLocationOnboardingViewed();

    /**
     * Returns if there is a pending login
     */
     boolean hasPendingLogin();

    /**
     * Determines if the app can launch the signup workflow.
     * @param orgInfo
     * @return boolean
     */
    boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry orgInfo);

    /**
     * Removes the organization identified by the parameter
     */
    void removeOrganization(String orgId);

    /**
     * @param context android context
     * @return the CSN of the appointment monitored for arrival, or an empty string
     */
    String getMonitoredAppointmentCsn(Context context);

    /**
     * Handles the app resuming
     */
    void handleAppResume();

    /**
     * @param context android context
     * @return new Intent to display the preferences screen, or null when app preferences are off
     */
    Intent createPreferencesIntent(Context context);

    /**
     * To get intent to deal with user selecting a specific org.
     * @param context android context
     * @return new Intent to deal with org selection.
     */
    Intent getOrgSelectionIntent(Context context);

    /**
     * Reports whether location permission is already granted for the given context. It does not
     * prompt. Use requestProminentDisclosures when the permission still has to be asked for.
     */
    boolean isLocationPermissionGranted(Context context);

    /**
     * Cleans up data
     */
    void cleanUp();

    /**
     * @return if passcode is set
     */
    boolean isPasscodeSet();

    /**
     * @return if biometric is allowed for the app
     */
    boolean isBiometricsAllowed();

    /**
     * @return if opted for biometric options on this device
     */
    boolean isBiometricsOptedIn();

    /**
     * Access check for marking a health advisory complete for one patient. The result is a
     * ComponentAccessResult like the other components' checks, not a plain boolean.
     */
    ComponentAccessResult checkHealthAdvisoryMarkCompleteAccess(PatientContext patientContext);

    /**
     * @return whether the organization offers the current locale
     */
    Boolean isCurrentLocaleSupported(Context context);

    /**
     * Sets whether the session is active
     */
    void setSessionActive(boolean active);

    /**
     * @return whether the terms are accepted and the notifications and location onboarding seen
     */
    boolean hasCompletedOnboarding();

    /**
     * @return the date parsed from a server date string
     */
    Date parseServerDate(String formattedDateString);

    /**
     * Turns an IDeepLink into an Intent for the caller to start. Nothing is launched here, so the
     * caller controls the back stack and flags.
     */
    Intent getMainActivityIntent(Context context, IDeepLink deepLink);

    /**
     * Shows an error message.
     */
    void showErrorMessage(Context c, String uniqueId);

    /**
     * Gets the branded splash background.
     */
    Drawable getSplashBackground();

    /**
     * Gets the drawable resource ID of the branded splash logo.
     */
    int getSplashLogoResId();

    /**
     * Formats the orgId
     */
    String formatOrgId(String orgId, boolean skipComponentFormatting);

    /**
     * Builds an organization key
     */
    String buildOrgKey(String localOrgId, Boolean skipComponentFormatting);

    /**
     * Clears all data
     */
    void clearAllData();
    /**
     * Logs an audit event.
     */
    void logAuditEvent(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String orgId, boolean clean);

    /**
     * @param context    main activity context for showing prominent disclosures
     * @param permission string containing the requested permission
     * @param listener   callback called when prompt is completed
     * @return true if a dialog is shown
     */
    boolean requestProminentDisclosures(Context context, String[] permission, IOnProminentDisclosuresCompleted listener);

    /**
     * Shows the login welcome screen.
     * @param c - The context used to build the view
     */
    void showWelcomeScreen(Context c);

    /**
     * Sets a preference flag
     *
     * @param key identifier
     * @param value
     */
    void setPreferenceFlag(String key, boolean value);

    /**
     * Logs to the audit log that the user declined the organization's terms and conditions
     */
    void logOrgTermsDeclined();

    /**
     * Returns the list of secondary login methods
     */
    List getSecondaryLoginMethods();

    /**
     *  Whether or not user is registered
     */
    boolean isUserRegistered();

    /**
     * Ways a user can sign in again without a password. TOUCHID and FACEID are kept as values of
     * their own apart from BIOMETRIC, so a check for biometrics may need to test all three.
     */
    enum SecondaryLoginMethod {
        PASSCODE, BIOMETRIC, TOUCHID, FACEID
    }


}
