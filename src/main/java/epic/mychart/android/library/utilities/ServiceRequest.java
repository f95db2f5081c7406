package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.prelogin.WebServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A signed-in request to the organization's server (with the session's token), whose answer (JSON)
 * the callback gets on the main thread.
 */
public class ServiceRequest<T> {
    /** The server's service a request belongs to, by its XML namespace. */
    public enum Service {
        /**
         * The namespace the 2017 services' XML uses.
         */
        MyChart_2017_Service("urn:Epic-com:MyChartMobile.2017.Services");

        private final String namespace;

        Service(String namespace) {
            this.namespace = namespace;
        }

        public String getNamespace() {
            return namespace;
        }
    }

    public interface Callback<T> {
        void onResponse(T response);

        void onError(ErrorInfo errorInfo);
    }

    /** A page of a list: its items and the id of the next item, empty at the end. */
    public static class ListResponse<E> {
        private final List<E> items;
        private final String nextItemId;

        ListResponse(List<E> items, String nextItemId) {
            this.items = items;
            this.nextItemId = nextItemId;
        }

        public List<E> getItems() {
            return items;
        }

        public String getNextItemId() {
            return nextItemId;
        }
    }

    private interface Parser<T> {
        T parse(String text);
    }

    /**
     * One client for every request, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Every callback goes through this handler, so it runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback<T> callback;
    private Class<T> responseClass;

    public ServiceRequest(Callback<T> callback) {
        this(null, callback);
    }

    public ServiceRequest(Context context, Callback<T> callback) {
        // The context is not kept.
        this.callback = callback;
    }

    /** The service of the request's XML body; its namespace is in the body (XmlRequestBuilder), so the request needs no more. */
    public void setService(Service service) {
    }

    /** Its callers show their own progress; the request shows none. */
    public void setShowLoading(boolean showLoading) {
    }

    public void setResponseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    /** POSTs the XML body to the path on the server; the answer is the response class. */
    public void post(String path, String body, WebServer server) {
        // The path is appended to the server URL exactly as given. The body is sent encoded as
        // UTF-8.
        send(server.getUrl() + path, RequestBody.create(body, MediaType.get("application/xml; charset=utf-8")),
                text -> GsonUtil.getGson().fromJson(text, responseClass));
    }

    /**
     * Calls the method with its arguments (a JSON array); the answer {elementName: [items],
     * "NextItemID"} comes as a ListResponse of the element class.
     */
    @SuppressWarnings("unchecked")
    public <E> void fetchList(String method, String[] args, Class<E> elementClass, String elementName) {
        // Needs a signed-in session. The arguments go as a JSON array; for example, {"a", "b"} is
        // sent as ["a","b"].
        send(SessionState.getWebServer().getUrl() + method, RequestBody.create(GsonUtil.getGson().toJson(args), MediaType.get("application/json; charset=utf-8")),
                text -> {
                    JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                    List<E> items = new ArrayList<>();
                    // A missing element gives an empty page, not an error.
                    if (answer.has(elementName)) {
                        for (JsonElement item : answer.getAsJsonArray(elementName)) {
                            items.add(GsonUtil.getGson().fromJson(item, elementClass));
                        }
                    }
                    // The caller's T must be ListResponse<E>. An answer without NextItemID gives
                    // "", which marks the last page.
                    return (T) new ListResponse<>(items, answer.has("NextItemID") ? answer.get("NextItemID").getAsString() : "");
                });
    }

    private void send(String url, RequestBody body, Parser<T> parser) {
        Request request = new Request.Builder().url(url).post(body)
                .header("Authorization", "MyChart " + SessionState.getAuthenticateResponse().getToken()).build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response on every path frees its connection.
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        // An HTTP error status reaches onError the same way a network failure
                        // does.
                        throw new IOException("HTTP " + answer.code());
                    }
                    // Parsing runs on OkHttp's background thread; only the result goes over to the
                    // main thread.
                    T result = parser.parse(answer.body().string());
                    mainHandler.post(() -> ServiceRequest.this.callback.onResponse(result));
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }

            private void fail(Exception e) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setException(e);
                mainHandler.post(() -> ServiceRequest.this.callback.onError(errorInfo));
            }
        });
    }
}
