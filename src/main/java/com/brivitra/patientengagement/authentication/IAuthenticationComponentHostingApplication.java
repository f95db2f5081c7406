/*
 * Declares what the authentication component needs from its hosting application, reached through
 * getInstance. getInstance looks the host up in ComponentAPIProvider under the Application key on
 * every call. The login screen uses it for device sign-in: tryPasscodeLogin's int becomes a
 * LoginResultCode, and getDeviceLoginToken then supplies the token. For biometrics,
 * getBiometricLoginCipher gives the cipher that the platform prompt unlocks before
 * getDeviceBiometricLoginToken reads the token. Other members cover organization lists, account
 * workflows, session teardown and theme loading, whose result arrives through IThemeListener.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;

import javax.crypto.Cipher;

/**
 * What the authentication component asks of the application that hosts it: the login steps the
 * application runs, its organizations, device tokens and account workflows.
 */
public interface IAuthenticationComponentHostingApplication {

    /**
     * The hosting application, registered as the Application component; null before the SDK starts.
     */
    static IAuthenticationComponentHostingApplication getInstance() {
        // Nothing is cached here, so a host registered after an earlier null lookup is found on
        // the next call.
        return ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IAuthenticationComponentHostingApplication.class);
    }

    interface IThemeListener {
        /**
         * The callback through which loadThemeForServer hands back the loaded theme.
         */
        void onThemeLoaded(IPETheme theme);
    }

    boolean isCommunityEnabled();

    boolean shouldHideOrgSelection(Context context);

    /**
     * LoginFragment wraps this call in runCatching and abandons biometric sign-in without any
     * message when it throws or returns null.
     */
    Cipher getBiometricLoginCipher() throws Exception;

    void stopSession();

    /**
     * The raw List leaves the element type unchecked at compile time. The same holds for docsList,
     * patientAccessList and the listener type in loadPhonebookEntries.
     */
    List getSavedOrganizations();

    void clearOrgState(Context context, String orgId);

    void updateBiometricTokenAndSyncWithPasscodeToken(String newUsername);

    Bundle createPatientEstimatesBundle(Context context, String category, PatientContext patientContext, List docsList);

    String getAppIdentifier();

    Intent getPasscodeSettingIntent(Context context);

    boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry);

    void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme);

    boolean isTermsAccepted();

    boolean isWebSessionToolOn();

    PELocale getDeviceLocale();

    boolean isEULAAccepted(Context context);

    void resetLoginState();

    boolean isDemoMode();

    void showQrCodeScanPrompt(Context context);

    void endSession(Context context);

    String getBrandingLaunchScheme(Context context);

    void performAsyncLoginTasks(Context context);

    void performLoadingBrandingTasks(Context context);

    boolean handleLoginCompleted(Context context);

    void onInitialLoginCompleted(Context context, com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response,
            IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IAuthenticationComponentAPI.LoginRequest.AuthType authType);

    void onPatientsLoaded(List patientAccessList);

    String getDeviceTokenLoginUsername(String token);

    /**
     * Called with the cipher after BiometricPrompt has authenticated with it. A null result makes
     * LoginFragment record a biometric attempt and show SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
     */
    String getDeviceBiometricLoginToken(String username, Cipher cipher);

    String getDeviceLoginToken(String username);

    /**
     * LoginFragment passes a key built from the organization's id. A true answer, on Android 9 or
     * later, is what shows the biometric button.
     */
    boolean biometricTokenExists(String orgKey);

    void clearDeviceLoginKey(Context context);

    Intent getPasswordChangeExpireActivity(Context context);

    void loadPhonebookEntries(Context context, OnWebServiceCompleteListener onWebServiceCompleteListener);

    IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context);

    /** True while a deep link from a push notification is waiting to be opened. */
    boolean isPushNotificationDeepLinkPending();

    /**
     * LoginFragment reads the returned int through LoginResultCode.fromInt. Only SUCCESS leads on
     * to getDeviceLoginToken for the same trimmed user name; any other code is shown as an error.
     */
    int tryPasscodeLogin(Context context, String username, String passcode);

    void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, boolean forceRefresh, String okButtonText, IThemeListener listener);
}
