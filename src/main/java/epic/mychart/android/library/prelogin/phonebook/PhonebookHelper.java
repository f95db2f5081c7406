/*
 * Keeps one phonebook in static fields, together with the URL it came from, so a repeated
 * loadPhonebook for the same setting answers from memory. A new or changed URL is fetched with
 * OkHttp off the main thread and parsed from the "Phonebook" element. Only then does loaded store
 * it, on the main thread. A failed fetch reports an error and leaves the earlier phonebook and URL
 * in place.
 */
package epic.mychart.android.library.prelogin.phonebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.PhonebookInfo;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceUtil;

/**
 * Loads the phonebook from the custom server setting when that names a phonebook (a URL ending in
 * ".xml"), and keeps it. Without one the phonebook is empty. The callback runs on the main thread.
 */
public final class PhonebookHelper {
    public interface PhonebookCallback {
        /**
         * isCacheHit is true only when the kept phonebook is returned without any loading, an
         * empty one included.
         */
        void onSuccess(PhonebookInfo phonebookInfo, boolean isCacheHit);

        void onError(WebServiceError error);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static PhonebookInfo phonebook;
    private static String phonebookUrl;

    private PhonebookHelper() {
    }

    /** The phonebook last loaded, or null. */
    public static PhonebookInfo getPhonebook() {
        return phonebook;
    }

    public static void loadPhonebook(Context context, PhonebookCallback callback) {
        String url = WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                ? PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl) : null;
        // Two null URLs compare equal here. So after one empty phonebook built with no custom
        // setting, later calls get that same empty phonebook as a cache hit.
        if (phonebook != null && Objects.equals(url, phonebookUrl)) {
            callback.onSuccess(phonebook, true);
            return;
        }
        if (url == null) {
            loaded(null, new PhonebookInfo(), callback);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs these callbacks on a worker thread. Posting to the main looper keeps
                // every callback call, and every write to the static fields, on the main thread.
                main.post(() -> callback.onError(new WebServiceError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Thrown so that an HTTP error status takes the same error path as a parse
                        // failure; the try block also closes the body on both paths.
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    XmlPullParser xpp = Xml.newPullParser();
                    xpp.setInput(body.byteStream(), null);
                    PhonebookInfo info = new PhonebookInfo();
                    info.parseXml(xpp, "Phonebook");
                    main.post(() -> loaded(url, info, callback));
                } catch (Exception e) {
                    main.post(() -> callback.onError(new WebServiceError(e)));
                }
            }
        });
    }

    private static void loaded(String url, PhonebookInfo info, PhonebookCallback callback) {
        phonebookUrl = url;
        phonebook = info;
        callback.onSuccess(info, false);
    }
}
