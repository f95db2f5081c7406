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

    /** The application key from the branding. */
    String getApplicationKey();

    Application getApplication();

    Context getContext();

    /**
     * The activity the user currently sees, or null when none is in front.
     */
    Activity getCurrentActivity();

    void signOut(Context context);

    /** The user is active in a page the app shows: the session's time starts again. */
    void keepSessionAlive();

    /** Starts the session timeout again, e.g. after a failed login. */
    void resetSessionTimer();

    /** The privacy policy's URL from the branding. */
    String getPrivacyPolicyUrl();

    /** The app's name, shown to the user as the brand name. */
    String getAppDisplayName(Context context);

    /** Lets the session timeout run again. */
    void resumeSessionTimer();

    void openSettings(Context context);

    /**
     * The default ignores the selection, so implementers only override it when they react to an
     * organization choice.
     */
    default void onOrgSelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {}

    void onPersonSelected(Context context, IPEPerson person);

    /** A branded build the vendor submits for its organization. */
    boolean isEpicSubmittedApp();

    void openUrl(Context context, String url, boolean useSsoCookie, boolean triggerOpenInDialog);

    void clearSession();

    /** The organization ID of the branded build's server. */
    String getBrandedOrgId(Context context);

    IPETheme getCurrentTheme();

    boolean isFullyAuthenticated();

    boolean isNetworkAvailable();

    /** A branded build an organization submits itself. */
    boolean isSelfSubmittedApp();

    /**
     * Whether the app can sign the user in to portal pages.
     */
    boolean isLoginAvailable();

    default void onAppLaunch(Context context) {}

    boolean isPrintEnabled();

    /**
     * The defaults below return neutral values: false, an empty string, or the platform default
     * locale.
     */
    default boolean isCustomServerEnabled() {
        return false;
    }

    default boolean isBrandedApp() {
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
     * The logout button is on by default unless an implementer turns it off.
     */
    default boolean isLogoutButtonEnabled() {
        return true;
    }
}
