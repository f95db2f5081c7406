/*
 * Gives callers one static place to read the signed-in session. It returns the current
 * organization's server, its branding, and whether a given server feature is on, and it delegates
 * every answer to SessionState.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The signed-in session: its organization's server, the features that server has on and its
 * branding, as SessionState keeps them.
 */
public final class SessionUtil {
    private SessionUtil() {
    }

    public static WebServer getCurrentWebServer() {
        return SessionState.getWebServer();
    }

    /** The current organization's branding; an empty one when nobody is signed in. */
    public static MyChartBrandingConfiguration getBrandingInfo() {
        WebServer server = getCurrentWebServer();
        // Callers need no null check: with no server they get a fresh default branding object
        // instead of null.
        return server == null ? new MyChartBrandingConfiguration() : server.getBrandingConfiguration();
    }

    /**
     * Forwards to SessionState.hasH2GActions; the value is not cached, so it follows the session
     * as it changes.
     */
    public static boolean isH2GActionsAvailable() {
        return SessionState.hasH2GActions();
    }

    /**
     * Each release's features form their own enum type, and each method forwards to the matching
     * SessionState check. The compiler therefore rejects a flag passed to another release's check.
     */
    public static boolean is2014FeatureAvailable(AuthenticateResponse.Available2014Features feature) {
        return SessionState.hasFeature2014(feature);
    }

    public static boolean is2015FeatureAvailable(AuthenticateResponse.Available2015Features feature) {
        return SessionState.hasFeature2015(feature);
    }

    public static boolean is2016FeatureAvailable(AuthenticateResponse.Available2016Features feature) {
        return SessionState.hasFeature2016(feature);
    }

    public static boolean is2017FeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return SessionState.hasFeature2017(feature);
    }

    public static boolean is2018FeatureAvailable(AuthenticateResponse.Available2018Features feature) {
        return SessionState.hasFeature2018(feature);
    }

    public static boolean is2019FeatureAvailable(AuthenticateResponse.Available2019Features feature) {
        return SessionState.hasFeature2019(feature);
    }

    public static boolean is2020FeatureAvailable(AuthenticateResponse.Available2020Features feature) {
        return SessionState.hasFeature2020(feature);
    }

    public static boolean is2021FeatureAvailable(AuthenticateResponse.Available2021Features feature) {
        return SessionState.hasFeature2021(feature);
    }

    public static boolean is2022FeatureAvailable(AuthenticateResponse.Available2022Features feature) {
        return SessionState.hasFeature2022(feature);
    }

    public static boolean is2023FeatureAvailable(AuthenticateResponse.Available2023Features feature) {
        return SessionState.hasFeature2023(feature);
    }

    /**
     * The newest release's check follows the same pattern; a newer release needs its own method
     * and SessionState check.
     */
    public static boolean is2024FeatureAvailable(AuthenticateResponse.Available2024Features feature) {
        return SessionState.hasFeature2024(feature);
    }
}
