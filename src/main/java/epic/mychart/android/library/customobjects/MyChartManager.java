package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.cache.WebCachableResource;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.deeplink.DeepLinkComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageFragment;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI;
import com.brivitra.patientengagement.visits.VisitsComponentAPI;
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponentAPI;
import com.brivitra.patientengagement.todo.ToDoComponentAPI;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.Regex;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.medications.MedicationsComponentAPI;
import epic.mychart.android.library.testresults.TestResultsComponentAPI;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * The SDK's start: keeps the application and registers the component APIs under the keys their
 * callers look them up by.
 */
public class MyChartManager {
    /** Settings (PreferenceUtil) of the testing section: a custom server and whether it is used. */
    public static final String sPrefKeyCustomServerSwitch = "custom_server_switch";
    public static final String sPrefKeyCustomServerUrl = "custom_server_url";
    /** The deep link the main screen opens once it shows. */
    public static final String EXTRA_DEEP_LINK = "MyChartManager#EXTRA_DEEP_LINK";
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
    private static WeakReference<Activity> currentActivity;
    private static WebServer organization;
    private static String loginIdLabel;
    private static String loginPasswordLabel;
    private static String redirectToHomeUrl;

    public static void initialize(Application app) throws Exception {
        application = app;
        applicationContext = app.getApplicationContext();
        myChartManager = new MyChartManager();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

        MyChartRefComponentAPI myChartRef = new MyChartRefComponentAPI();
        for (ComponentAPIKey key : new ComponentAPIKey[] {ComponentAPIKey.MyChartRef, ComponentAPIKey.Application,
                ComponentAPIKey.QuestionnairesBridging, ComponentAPIKey.Appointment, ComponentAPIKey.TrackMyHealth,
                ComponentAPIKey.HealthSummaryBridging, ComponentAPIKey.TestResultDetail, ComponentAPIKey.MedicationsBridging,
                ComponentAPIKey.HappyTogether, ComponentAPIKey.HappyTogetherOrgPopup, ComponentAPIKey.NativeMessages,
                ComponentAPIKey.Billing}) {
            ComponentAPIProvider.getInstance().registerComponentAPI(key, myChartRef);
        }
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.DeepLinkManager, new DeepLinkComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ContinuingCare, new ContinuingCareComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.HomePage, new HomePageComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Visits, new VisitsComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.WorkflowStep, new WorkflowStepComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.Medications, new MedicationsComponentAPI());
        ComponentAPIProvider.getInstance().registerComponentAPI(ComponentAPIKey.ToDo, new ToDoComponentAPI());
        WebViewDeepCache.initialize(loadCachableResources(app), 100_000_000L, AppPreferences.getBoolean(sPrefKeyEnableWebViewCacheKey, true));
    }

    /** The portal's resources the web cache may keep (raw/wp_web_cachable_resources: their URL patterns). */
    private static List<WebCachableResource> loadCachableResources(Context context) throws IOException {
        List<WebCachableResource> resources = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.wp_web_cachable_resources), StandardCharsets.UTF_8)) {
            for (String pattern : GsonUtil.getGson().fromJson(reader, String[].class)) {
                resources.add(new WebCachableResource(new Regex(pattern)));
            }
        }
        return resources;
    }

    /** The activity in front, or null when none is. */
    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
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

    /** The app's name as the device shows it. */
    public static String getApplicationName(Context context) {
        return context.getString(R.string.app_name);
    }

    /** A branded build the vendor submits for its organization, which the branding names. */
    public static boolean isEpicSubmittedApp() {
        return isBrandedApp() && !isSelfSubmittedApp();
    }

    public static boolean shouldEnableLogoutButton() {
        return applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    public static boolean shouldHideToolBar() {
        return applicationContext.getResources().getBoolean(R.bool.Branding_Hide_Toolbar);
    }

    public static String getPrivacyPolicyURL() {
        return applicationContext.getString(R.string.Branding_Privacy_Policy_URL);
    }

    public static String getApplicationKey() {
        return applicationContext.getString(R.string.Branding_Application_Key);
    }

    public static String getAppId() {
        return applicationContext.getString(R.string.Branding_App_ID);
    }

    /** The signed-in organization and what its login screen calls the user name and password. */
    public static void setOrganization(WebServer server) {
        organization = server;
    }

    public static void setLoginIdLabel(String label) {
        loginIdLabel = label;
    }

    public static void setLoginPasswordLabel(String label) {
        loginPasswordLabel = label;
    }

    /** Where the organization sends the user home after login, if it names a place. */
    public static void setRedirectToHomeUrl(String url) {
        redirectToHomeUrl = url;
    }

    /**
     * The main screen after login: the home component's page in the app's host activity, which then
     * opens the deep link, if any, and shows the home component's overlay (its onboarding). Null
     * before the home component is registered.
     */
    public static Intent getMainActivityIntentInternal(Context context, IDeepLink deepLink) {
        IHomePageComponentAPI home = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (home == null || app == null) {
            return null;
        }
        UserContext userContext = app.getUserContext();
        // An organization with the home page feature gets the native home page, the home feed.
        Fragment homeFragment = userContext != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                ? new HomePageFragment() : home.createHomeWebFragment(userContext, app.getPatientContext(), context);
        return homeFragment == null ? null : ComponentActivity.createIntent(context, homeFragment).putExtra(EXTRA_DEEP_LINK, deepLink)
                .putExtra(ComponentActivity.EXTRA_OVERLAY_TYPE, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC.getId());
    }
}
