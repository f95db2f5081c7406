package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Host application services shared with every component, covering session, navigation, locale and
 * theme.
 */
public interface IApplicationComponentAPI extends IComponentAPI {

    PatientContext getPatientContext();

    UserContext getUserContext();

    String getAccessToken();

    Application getApplication();

    Context getContext();

    /**
     * The activity the user currently sees, or null when none is in front.
     */
    Activity getCurrentActivity();

    void signOut(Context context);

    /** The user is active in a page the app shows: the session's time starts again. */
    void keepSessionAlive();

    void resetState();

    String getDeviceId();

    String getAppVersion(Context context);

    void reloadSession();

    void openSettings(Context context);

    /**
     * The default ignores the selection, so implementers only override it when they react to an
     * organization choice.
     */
    default void onOrgSelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {}

    void onPersonSelected(Context context, IPEPerson person);

    boolean isTestMode();

    void openUrl(Context context, String url, boolean useSsoCookie, boolean triggerOpenInDialog);

    void clearSession();

    String getAppName(Context context);

    IPETheme getCurrentTheme();

    boolean isUpdateRequired();

    boolean isNetworkAvailable();

    boolean isSignedIn();

    /**
     * Whether the app can sign the user in to portal pages.
     */
    boolean isLoginAvailable();

    default void onAppLaunch(Context context) {}

    boolean isBiometricEnabled();

    /**
     * The defaults below return neutral values: false, an empty string, or the platform default
     * locale.
     */
    default boolean isFirstLaunch() {
        return false;
    }

    default boolean isTabletLayout() {
        return false;
    }

    default String getLocalizedName(Context context, boolean getShortName) {
        return "";
    }

    default String getSupportEmail() {
        return "";
    }

    default PELocale getDefaultLocale() {
        return PELocale.getDefault();
    }

    /**
     * This default returns null rather than a locale, so callers must handle a missing selection.
     */
    default PELocale getSelectedLocale() {
        return null;
    }

    default PELocale getCurrentLocale() {
        return PELocale.getDefault();
    }

    default PELocale getLocale() {
        return PELocale.getDefault();
    }

    default boolean isDarkTheme() {
        return false;
    }

    default String getBuildFlavor() {
        return "";
    }

    default String getUserAgent() {
        return "";
    }

    default PELocale getFallbackLocale() {
        return PELocale.getDefault();
    }

    /**
     * Analytics is on by default unless an implementer turns it off.
     */
    default boolean isAnalyticsEnabled() {
        return true;
    }
}
