package epic.mychart.android.library.utilities;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The signed-in session: its organization's server, the features that server has on and its
 * branding. The session is kept by SessionState (getWebServer, hasFeature20xx, hasH2GActions), which
 * is not in the build yet; until it is, nobody is signed in: there is no current server and no
 * server feature is on.
 */
public final class SessionUtil {
    private SessionUtil() {
    }

    public static WebServer getCurrentWebServer() {
        return null;
    }

    /** The current organization's branding; an empty one when nobody is signed in. */
    public static MyChartBrandingConfiguration getBrandingInfo() {
        WebServer server = getCurrentWebServer();
        return server == null ? new MyChartBrandingConfiguration() : server.getBrandingConfiguration();
    }

    public static boolean isH2GActionsAvailable() {
        return false;
    }

    public static boolean is2014FeatureAvailable(AuthenticateResponse.Available2014Features feature) {
        return false;
    }

    public static boolean is2015FeatureAvailable(AuthenticateResponse.Available2015Features feature) {
        return false;
    }

    public static boolean is2016FeatureAvailable(AuthenticateResponse.Available2016Features feature) {
        return false;
    }

    public static boolean is2017FeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return false;
    }

    public static boolean is2018FeatureAvailable(AuthenticateResponse.Available2018Features feature) {
        return false;
    }

    public static boolean is2019FeatureAvailable(AuthenticateResponse.Available2019Features feature) {
        return false;
    }

    public static boolean is2020FeatureAvailable(AuthenticateResponse.Available2020Features feature) {
        return false;
    }

    public static boolean is2021FeatureAvailable(AuthenticateResponse.Available2021Features feature) {
        return false;
    }

    public static boolean is2022FeatureAvailable(AuthenticateResponse.Available2022Features feature) {
        return false;
    }

    public static boolean is2023FeatureAvailable(AuthenticateResponse.Available2023Features feature) {
        return false;
    }

    public static boolean is2024FeatureAvailable(AuthenticateResponse.Available2024Features feature) {
        return false;
    }
}
