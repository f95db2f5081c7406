package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CurrentUser;
import epic.mychart.android.library.utilities.SessionState;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The organization's Google Fit web services: the patient's Google Fit info, this device's link
 * (by CurrentUser.getAccountId()), the exchange of a Google sign-in's auth code for tokens (the
 * organization redeems it with Google), and the upload of readings. The signed-in calls go to the
 * signed-in organization; readings go to the URL given, as the link itself (no session), so that
 * the background sync can send them.
 */
public final class GoogleFitService {
    public interface InfoCallback {
        void onError(WebServiceError error);

        void onInfoLoaded(GoogleFitInfo info);
    }

    public interface LinkCallback {
        void onError(WebServiceError error);

        void onSuccess(String linkedId);
    }

    public interface TokenCallback {
        void onTokenReceived(AccessToken token);

        void onFailed();
    }

    public interface SyncResultCallback {
        void onResult(GoogleFitSyncResult result);
    }

    /**
     * One client for every call, so all uploads share its connection pool and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * OkHttp runs callbacks on its own threads; results are posted here so callbacks may touch the
     * UI.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleFitService() {}

    /** The app's OAuth client at Google, which the sign-in asks an auth code for. */
    public static String getClientId(Context context) {
        return context.getString(R.string.wp_google_fit_client_id);
    }

    public static String getClientSecret(Context context) {
        return context.getString(R.string.wp_google_fit_client_secret);
    }

    /** The services can be called while someone is signed in. */
    public static boolean isAvailable() {
        return SessionState.getAuthenticateResponse() != null;
    }

    public static void loadInfo(String linkedId, InfoCallback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("LinkedID", linkedId);
        call("GetGoogleFitInfo", request, GoogleFitInfo.class, callback::onInfoLoaded, callback::onError);
    }

    /** Links this device to the patient's record; the answer is the new link's id. */
    public static void link(LinkCallback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("AccountID", CurrentUser.getAccountId());
        request.put("DeviceName", Build.MODEL);
        // The new id is the answer's LinkedID entry; onSuccess gets null when the answer has none.
        call("LinkGoogleFit", request, Map.class, answer -> callback.onSuccess((String) answer.get("LinkedID")), callback::onError);
    }

    /** Removes the link of the device with this account id; the callback may be null. */
    public static void unlink(String accountId, LinkCallback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("AccountID", accountId);
        // Both listeners check the callback, so a null callback just drops the answer.
        call("UnlinkGoogleFit", request, Map.class, answer -> {
            if (callback != null) callback.onSuccess((String) answer.get("LinkedID"));
        }, error -> {
            if (callback != null) callback.onError(error);
        });
    }

    /** The organization redeems the sign-in's auth code with Google for a refresh and an access token. */
    public static void requestTokens(Context context, String orgId, String clientId, String clientSecret, String authCode, TokenCallback callback) {
        Map<String, String> request = new HashMap<>();
        request.put("OrgID", orgId);
        request.put("ClientID", clientId);
        request.put("ClientSecret", clientSecret);
        request.put("AuthCode", authCode);
        // The error's details are dropped; TokenCallback only learns that it failed.
        call("GetGoogleFitTokens", request, AccessToken.class, callback::onTokenReceived, error -> callback.onFailed());
    }

    /** Caches the access token under the key until it expires (milliseconds since 1970). */
    public static void saveAccessToken(String key, String token, long expiry) {
        // One entry per key, stored as token, "&&&", then expiry. For example, token "t1" with
        // expiry 5000 is stored as "t1&&&5000".
        AppPreferences.putString(CurrentUser.KEY_ACCESS_TOKEN + key, token + "&&&" + expiry);
    }

    /**
     * Sends the readings as an AddExternalReadingsRequest to url's AddExternalReadings; the result
     * comes on the main thread.
     */
    public static void saveReadings(String url, String accountId, String linkedId, List readings, boolean wifiOnly,
                                    String enabledRows, boolean manualSync, SyncResultCallback callback) {
        String xml = new ExternalReadingsRequest(accountId, linkedId, readings, wifiOnly, enabledRows, manualSync).toXml();
        // The method name is appended directly, so url must already end with its path separator.
        Request request = new Request.Builder().url(url + "AddExternalReadings")
                .post(RequestBody.create(xml, MediaType.get("application/xml; charset=utf-8"))).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A timeout is reported as TIMEOUT so callers can tell it from other failures.
                deliver(e instanceof SocketTimeoutException ? GoogleFitSyncResult.TIMEOUT : GoogleFitSyncResult.FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection back to the client.
                try (Response answer = response) {
                    // A non-2xx answer is FAILED. A 2xx body is read as JSON and its "Status"
                    // entry is mapped, so a missing Status gives FAILED.
                    deliver(answer.isSuccessful()
                            ? GoogleFitSyncResult.fromStatus((String) GsonUtil.getGson().fromJson(answer.body().string(), Map.class).get("Status"))
                            : GoogleFitSyncResult.FAILED);
                }
            }

            private void deliver(GoogleFitSyncResult result) {
                // The callback always runs on the main thread.
                mainHandler.post(() -> callback.onResult(result));
            }
        });
    }

    private static <R> void call(String method, Object request, Class<R> responseClass, OnWebServiceCompleteListener<R> onComplete,
                                 Consumer<WebServiceError> onError) {
        // Runs with the current session's user context. Errors are wrapped in WebServiceError so
        // callers see one type.
        GeneratedLoginWebServiceAPI.signedIn(SessionState.getUserContext(), method, request, responseClass)
                .setCompleteListener(onComplete)
                .setErrorListener(e -> onError.accept(new WebServiceError(e)))
                .run();
    }
}
