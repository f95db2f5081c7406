/*
 * Makes the signed-in user's device-registration calls and answers questions about which sign-in
 * methods are enabled. addDevice and saveDevice go through WebService with the session token,
 * while removeDevice posts JSON with OkHttp on an AsyncTask. The enabled checks read the session's
 * authenticate response and the branding booleans in the app's resources.
 */
package epic.mychart.android.library.accountsettings;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.utilities.CurrentUser;
import epic.mychart.android.library.utilities.SessionState;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The signed-in user's account settings: this device's registration for device sign-in, and which
 * sign-in methods the organization allows.
 */
public class AccountSettings {
    /**
     * onSuccess receives the server's raw response text; onError receives the failure wrapped in a
     * WebServiceError.
     */
    public interface AddDeviceListener {
        void onSuccess(String xml);

        void onError(WebServiceError error);
    }

    /**
     * Three outcomes: the call failed (onServerError), the server answered but did not keep the
     * change (onFailSave), or the change was saved (onSave).
     */
    public interface SaveListener {
        void onServerError(WebServiceError error);

        void onFailSave();

        void onSave();
    }

    /**
     * Registers this device for the user; the server answers with an AddDeviceResponse (XML).
     */
    public static void addDevice(String username, String deviceName, String deviceKey, AddDeviceListener listener) {
        // The request map's keys are the field names the AddDevice request sends.
        Map<String, String> request = new HashMap<>();
        request.put("Username", username);
        request.put("DeviceName", deviceName);
        request.put("DeviceKey", deviceKey);
        // The URL is the web-service base plus "AddDevice", and the request carries the session
        // token through authorization().
        new WebService<String, Map<String, String>>(MyChartManager.getUrlForWebServices() + "AddDevice", request, String.class)
                .addHeader("Authorization", authorization())
                .setCompleteListener(listener::onSuccess)
                .setErrorListener(e -> listener.onError(new WebServiceError(e)))
                .run();
    }

    /**
     * Saves the device the server registered; the server answers "true" when it kept it.
     */
    public static void saveDevice(String deviceKey, boolean isRemoval, SaveListener listener) {
        Map<String, Object> request = new HashMap<>();
        request.put("DeviceKey", deviceKey);
        // The device is identified by CurrentUser's device ID, not by a username.
        request.put("DeviceID", CurrentUser.getDeviceId());
        request.put("Remove", isRemoval);
        new WebService<String, Map<String, Object>>(MyChartManager.getUrlForWebServices() + "SaveDevice", request, String.class)
                .addHeader("Authorization", authorization())
                .setCompleteListener(result -> {
                    // The reply is trimmed and then parsed case-insensitively. For example,
                    // "True\n" gives onSave, while "1", "yes" or an empty reply give onFailSave.
                    if (Boolean.parseBoolean(result.trim())) {
                        listener.onSave();
                    } else {
                        listener.onFailSave();
                    }
                })
                .setErrorListener(e -> listener.onServerError(new WebServiceError(e)))
                .run();
    }

    /**
     * Removes the user's device registration from the server, in the background.
     */
    public static AsyncTask<Void, Void, Boolean> removeDevice(String username, String deviceKey, SaveListener listener) {
        // Unlike saveDevice, this request names the user instead of the device ID and always sets
        // Remove to true.
        Map<String, Object> request = new HashMap<>();
        request.put("Username", username);
        request.put("DeviceKey", deviceKey);
        request.put("Remove", true);
        String url = MyChartManager.getUrlForWebServices() + "SaveDevice";
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The request map is serialized with the app's shared Gson and sent as an
                // application/json body.
                RequestBody body = RequestBody.create(GsonUtil.getGson().toJson(request), MediaType.get("application/json"));
                // Posts with a fresh OkHttpClient, outside WebService. Try-with-resources closes
                // the response, and any 2xx status counts as removed, whatever the body says.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                    return response.isSuccessful();
                } catch (IOException | IllegalArgumentException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean removed) {
                // The listener may be null. In that case the result only reaches a caller that
                // holds the returned task.
                if (listener != null) {
                    if (removed) listener.onSave(); else listener.onFailSave();
                }
            }
        }.execute();
    }

    /** The signed-in user's token, which the server's signed-in calls need. */
    private static String authorization() {
        // Needs a signed-in session, because the token comes from the session's authenticate
        // response.
        return "MyChart " + SessionState.getAuthenticateResponse().getToken();
    }

    public static boolean isAccountSettingsEnabled() {
        // A missing authenticate response counts as disabled, before the security point is
        // checked.
        return SessionState.getAuthenticateResponse() != null && SessionState.getAuthenticateResponse().hasSecurityPoint("ACCOUNTSETTINGS");
    }

    /** Passcode sign-in, unless the branding or the session turns secondary sign-in off. */
    public static boolean isPasscodeEnabled() {
        // Both the branding flag and the session must allow secondary login; either one turns
        // passcode sign-in off.
        return !MyChartManager.applicationContext.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)
                && !SessionState.isSecondaryLoginDisabled();
    }

    /** A SAML sign-in may set up a secondary sign-in unless SAML is itself the secondary method. */
    public static boolean isSecondaryLoginAllowedForSaml() {
        return !MyChartManager.applicationContext.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method);
    }
}
