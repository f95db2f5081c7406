package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.ThemeLoader;
import epic.mychart.android.library.utilities.SessionState;

/**
 * The organization's side of signing in: the saved organizations, its branding and the steps the
 * application runs while LoginHelper waits for their broadcasts.
 */
public class PreloginHelper {

    /**
     * Adds the organization to the saved list of org ids ("^A^B^"), the list an organization is
     * removed from when the user removes it.
     */
    public static void saveLastServer(Context context, WebServer server) {
        // With no organization in the session, nothing is saved.
        if (server == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String webServersList = prefs.getString("Preference_Webservers", "");
        // Carets on both sides keep one id from matching inside a longer one: "^123^" does not
        // contain "^12^".
        if (!webServersList.contains("^" + server.getOrgId() + "^")) {
            // An empty list starts as "^", so adding A gives "^A^" and then adding B gives
            // "^A^B^".
            String list = webServersList.isEmpty() ? "^" : webServersList;
            // apply() changes the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("Preference_Webservers", list + server.getOrgId() + "^").apply();
        }
    }

    /**
     * Keeps the organization's MyChart brand name in the session for the signed-in user.
     */
    public static void updateServerInfo(WebServer server, AuthenticateResponse response) {
        if (server != null && response != null) {
            SessionState.putSessionValue("keep_mychartbrandname", server.getMyChartBrandName());
        }
    }

    /**
     * Loads the signed-in organization's branding, then tells LoginHelper the branding step is done.
     */
    public static void loadBranding(Context context) {
        ThemeLoader.loadTheme(SessionState.getWebServer(), false, null, null);
        // The action string must match the one the receiver registers for, or the step is never
        // seen as done.
        BroadcastManager.sendBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
    }

    /**
     * Runs the application's own login tasks, then tells LoginHelper they are done and hands it the
     * deep link that waited for the login.
     */
    public static void performAsyncLoginTasks(Context context) {
        // The organization is saved before the completion broadcast goes out.
        saveLastServer(context, SessionState.getWebServer());
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE")
                .putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", true);
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // The pending link is read, put on the broadcast and then cleared, so it is handed on only
        // once.
        if (deepLinks != null && deepLinks.getPendingDeepLink() != null) {
            intent.putExtra("DeepLinkMainActivity_launchDeepLink", deepLinks.getPendingDeepLink());
            deepLinks.clearPendingDeepLink();
        }
        BroadcastManager.sendBroadcast(context, intent);
    }

    /**
     * Marks the session's user as signed in; false when no login is stored.
     */
    public static boolean handleLoginCompleted(Context context) {
        AuthenticateResponse response = SessionState.getAuthenticateResponse();
        if (response == null) {
            return false;
        }
        response.setLoginFlag(true);
        return true;
    }

    /**
     * Shared by every caller. It is filled only by a successful fetch and cleared by refresh().
     */
    private static String orgTermsConditions;

    /**
     * Forgets what was fetched before signing in, so the signed-in organization's is fetched anew.
     */
    public static void refresh() {
        orgTermsConditions = null;
    }

    /**
     * Reloads the signed-in organization's branding, which the affiliate's branding may change.
     */
    public static void loadAffiliateBranding() {
        ThemeLoader.loadTheme(SessionState.getWebServer(), true, null, null);
    }

    /**
     * The organization's terms and conditions, fetched once unless a reload is forced.
     */
    public static void fetchOrgTermsConditions(boolean forceReload, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        // A cached copy answers at once, on the caller's thread.
        if (!forceReload && orgTermsConditions != null) {
            listener.onSucceeded(orgTermsConditions);
            return;
        }
        new WebService<String, Object>(MyChartManager.getUrlForWebServices() + "GetOrgTermsConditions", null, String.class)
                .setCompleteListener(terms -> {
                    // Only a success fills the cache, so after a failure the next call fetches
                    // again.
                    orgTermsConditions = terms;
                    listener.onSucceeded(terms);
                })
                .setErrorListener(e -> listener.onFailed())
                .run();
    }

    public static void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
        // The call is authorized with the MyChart token of the first user in the organization
        // context.
        new WebService<String, Object>(MyChartManager.getUrlForWebServices() + "AcceptOrgTermsConditions", new Object(), String.class)
                .addHeader("Authorization", "MyChart " + ContextProvider.getSharedInstance().getOrganizationContext().getUsers().get(0).getToken(TokenType.MyChart))
                .setCompleteListener(result -> listener.onSucceeded())
                .setErrorListener(e -> listener.onFailed())
                .run();
    }
}
