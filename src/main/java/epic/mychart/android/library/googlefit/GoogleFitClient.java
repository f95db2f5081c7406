package epic.mychart.android.library.googlefit;

import android.net.Network;

import com.google.android.gms.auth.GoogleAuthException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.PreferenceUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google's REST endpoints, called on the sync's background thread: the OAuth token endpoint (a new
 * access token for the refresh token) and the Fitness data points. A network given (Wi-Fi only)
 * carries the calls. Google's base URL is a setting (sPrefKeyGoogleApiUrl), by default its own.
 */
public final class GoogleFitClient {
    public static final String sPrefKeyGoogleApiUrl = "google_api_url";
    private static final String GOOGLE_API_URL = "https://www.googleapis.com/";
    /**
     * One client is shared by all calls. The per-network clients come from newBuilder and share
     * its connection pool and dispatcher.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private GoogleFitClient() {}

    private static String getGoogleApiUrl() {
        // The setting is read on every call, so a change applies to the next request.
        return PreferenceUtil.getStringWithDefault(sPrefKeyGoogleApiUrl, GOOGLE_API_URL);
    }

    /** The Fitness answer (JSON) for the row type's data source: a time range, or the changes since a page token. */
    static String fetchDataPoints(String accessToken, Date startTime, Date endTime, int flowsheetRowType, String pageToken, Network network)
            throws IOException, GoogleAuthException {
        // The row type's URL is built on Google's default base, and then that base is swapped for
        // the setting's. With the default setting, the URL is unchanged.
        String url = FlowsheetDataType.toDataType(flowsheetRowType).getGoogleFitRestRequestUrl(startTime, endTime, pageToken)
                .replace(GOOGLE_API_URL, getGoogleApiUrl());
        return send(new Request.Builder().url(url).header("Authorization", "Bearer " + accessToken).build(), network);
    }

    static AccessToken requestAccessToken(String clientId, String clientSecret, String refreshToken, Network network)
            throws IOException, JSONException, GoogleAuthException {
        FormBody form = new FormBody.Builder().add("grant_type", "refresh_token").add("client_id", clientId)
                .add("client_secret", clientSecret).add("refresh_token", refreshToken).build();
        // The path is appended to the base as it is, so a configured base must end with "/".
        JSONObject answer = new JSONObject(send(new Request.Builder().url(getGoogleApiUrl() + "oauth2/v4/token").post(form).build(), network));
        // expires_in is in seconds: 3599 at a now of 1,000,000 ms gives 4,599,000. The refresh
        // token passed in is kept in the result.
        return new AccessToken(answer.getString("access_token"), refreshToken, System.currentTimeMillis() + answer.getLong("expires_in") * 1000);
    }

    /** The answer's text. Google refuses a token or grant it does not accept with 400, 401 or 403. */
    private static String send(Request request, Network network) throws IOException, GoogleAuthException {
        // With no network, the default route is used. Otherwise every socket is opened on the
        // given network.
        OkHttpClient client = network == null ? httpClient : httpClient.newBuilder().socketFactory(network.getSocketFactory()).build();
        try (Response response = client.newCall(request).execute()) {
            // These codes are tested before isSuccessful, so they raise GoogleAuthException. Any
            // other non-2xx code raises IOException.
            if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                throw new GoogleAuthException("Google refused the request: HTTP " + response.code());
            } else if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            // The body is read in full before try-with-resources closes the response.
            return response.body().string();
        }
    }
}
