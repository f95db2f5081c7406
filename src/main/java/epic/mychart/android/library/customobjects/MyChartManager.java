package epic.mychart.android.library.customobjects;

import android.app.Application;
import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * The SDK's start: keeps the application and registers the component APIs.
 */
public class MyChartManager {
    /** Settings (PreferenceUtil) of the testing section: a custom server and whether it is used. */
    public static final String sPrefKeyCustomServerSwitch = "custom_server_switch";
    public static final String sPrefKeyCustomServerUrl = "custom_server_url";
    public static final String sPrefKeyAllowAllLocales = "allow_all_locales";

    public static Application application;
    public static Context applicationContext;
    private static MyChartManager myChartManager;
    private static String serverUrl;

    public static void initialize(Application app) {
        application = app;
        applicationContext = app.getApplicationContext();
        myChartManager = new MyChartManager();
    }

    public static MyChartManager getMyChartManager() {
        if (myChartManager == null) {
            throw new IllegalStateException("MyChartManager.initialize has not run");
        }
        return myChartManager;
    }

    public boolean isCustomServerEnabled() {
        return PreferenceUtil.isEnabled(sPrefKeyCustomServerSwitch);
    }

    /** A branded build is built for one organization, whose server its branding names. */
    public static boolean isBrandedApp() {
        return !applicationContext.getString(R.string.Branding_URL).trim().isEmpty();
    }

    /** A branded build an organization submits itself has no organization ID in its branding. */
    public static boolean isSelfSubmittedApp() {
        return isBrandedApp() && applicationContext.getString(R.string.Branding_OrganizationID).trim().isEmpty();
    }

    /** The signed-in organization's server, which web services are sent to. */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getUrlForWebServices() {
        return serverUrl;
    }
}
