package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * The SDK's start: keeps the application and registers the component APIs.
 */
public class MyChartManager {
    /** Settings (PreferenceUtil) of the testing section: a custom server and whether it is used. */
    public static final String sPrefKeyCustomServerSwitch = "custom_server_switch";
    public static final String sPrefKeyCustomServerUrl = "custom_server_url";
    public static final String sPrefKeyAllowAllLocales = "allow_all_locales";
    /** App preference (AppPreferences) of the settings' WebView cache switch. */
    public static final String sPrefKeyEnableWebViewCacheKey = "enable_webview_cache";
    /** Sent when the phonebook the organizations come from may have changed. */
    public static final String ACTION_INTERNAL_PHONEBOOK_CHANGED = "epic.mychart.android.library.broadcast.MyChartManager#ACTION_INTERNAL_PHONEBOOK_CHANGED";
    /** Sent when the custom server is switched; the extra says whether a custom web server is now used. */
    public static final String ACTION_CUSTOM_SERVER_STATUS_CHANGED = "epic.mychart.android.library.broadcast.MyChartManager#ACTION_CUSTOM_SERVER_STATUS_CHANGED";
    public static final String EXTRA_CUSTOM_SERVER_ENABLED = "epic.mychart.android.library.broadcast.MyChartManager#EXTRA_CUSTOM_SERVER_ENABLED";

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

    /** Switches the custom server and tells the app what changes with it: the phonebook, or the server. */
    public void setCustomServerEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(sPrefKeyCustomServerSwitch, enabled);
        WebServer.CustomServerType type = WebServer.getCustomServerTypeFromUrl(PreferenceUtil.getString(sPrefKeyCustomServerUrl));
        if (type == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            broadcastInternalPhonebookChanged(context);
        } else {
            broadcastCustomServerStatusChanged(context, enabled && type == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER);
        }
    }

    public void broadcastInternalPhonebookChanged(Context context) {
        BroadcastManager.sendBroadcast(context, ACTION_INTERNAL_PHONEBOOK_CHANGED);
    }

    public void broadcastCustomServerStatusChanged(Context context, boolean isCustomServerEnabled) {
        BroadcastManager.sendBroadcast(context, new Intent(ACTION_CUSTOM_SERVER_STATUS_CHANGED).putExtra(EXTRA_CUSTOM_SERVER_ENABLED, isCustomServerEnabled));
    }

    /** Screenshots are off unless a tester allows them in the settings. */
    public boolean isScreenshotEnabledInternal() {
        return PreferenceUtil.isEnabled(applicationContext.getString(R.string.wp_key_preferences_screenshots));
    }

    /** Stores the choice and lets the activity's window be captured, or not (FLAG_SECURE). */
    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        PreferenceUtil.putBoolean(activity.getString(R.string.wp_key_preferences_screenshots), enabled);
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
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
