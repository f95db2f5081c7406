package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the request object as JSON to the URL (a GET when there is no request) and parses the JSON
 * answer into the response class; byte[] and String answers are handed over as they are. An HTTP
 * error, a network failure or an answer that does not parse goes to the error listener. A call set up
 * piece by piece sends its parameters through its request processor and reads the answer through
 * its response processor.
 */
public class WebService<R, Q> implements IWebService<R> {
    /**
     * One client for all calls, so connections and threads are shared across them.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Listeners are always posted here, because OkHttp calls back on its own threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String url;
    private final Q request;
    private final Class<R> responseClass;
    /**
     * put replaces a same-named header, so the last value set for a name wins.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    /**
     * Used only when there is no request object and at least one parameter is set.
     */
    private WebProcessorProvider.RequestProcessor requestProcessor = WebProcessorProvider.getRequestProcessor(RequestFormat.JSON);
    private WebProcessorProvider.ResponseProcessor responseProcessor;
    private OnWebServiceCompleteListener<R> completeListener;
    private OnWebServiceErrorListener errorListener;
    private List<PEOrganizationInfo> organizationInfoList;

    public WebService(String url, Q request, Class<R> responseClass) {
        this.url = url;
        this.request = request;
        this.responseClass = responseClass;
    }

    /**
     * A call set up piece by piece. linkedOrganizations would also send it to the user's linked
     * organizations; no caller asks for that, so it goes to its one URL.
     */
    public WebService(boolean linkedOrganizations) {
        this(null, null, null);
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setUserAgent(String userAgent) {
        addHeader("User-Agent", userAgent);
    }

    @Override
    public void setAuthorization(String authorization) {
        addHeader("Authorization", authorization);
    }

    @Override
    public void setRequestProcessor(WebProcessorProvider.RequestProcessor processor) {
        requestProcessor = processor;
    }

    @Override
    public void setResponseProcessor(WebProcessorProvider.ResponseProcessor processor) {
        responseProcessor = processor;
    }

    @Override
    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /** A header without a value (e.g. a device id not yet given) is not sent. */
    @Override
    public WebService<R, Q> addHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /** The organizations the call is answered by. */
    public List<PEOrganizationInfo> getOrganizationInfoList() {
        return organizationInfoList;
    }

    public void setOrganizationInfoList(List<PEOrganizationInfo> organizationInfoList) {
        this.organizationInfoList = organizationInfoList;
    }

    @Override
    public WebService<R, Q> setOnCompleteListener(OnWebServiceCompleteListener<R> listener) {
        completeListener = listener;
        return this;
    }

    @Override
    public WebService<R, Q> setOnErrorListener(OnWebServiceErrorListener listener) {
        errorListener = listener;
        return this;
    }

    @Override
    public void run() {
        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp throws for a null or malformed URL. That becomes an UnknownError through the
            // error listener instead of escaping run().
            builder.url(url);
        } catch (RuntimeException e) {
            fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError, "Bad URL: " + url, e));
            return;
        }
        headers.forEach(builder::header);
        // A request object takes priority, and the parameters are then ignored. With neither, no
        // body is set and the builder sends a GET.
        if (request != null) {
            builder.post(RequestBody.create(GsonUtil.getGson().toJson(request), JSON));
        } else if (!parameters.isEmpty()) {
            builder.post(RequestBody.create(requestProcessor.process(parameters), JSON));
        }
        // enqueue returns at once; the callbacks run on OkHttp's threads.
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.NoNetworkConnectionError, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the body releases the connection, on every path including the failures.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // OkHttp counts only 200–299 as success. 429 gets its own type; every
                        // other code is a ServerError.
                        fail(new WebServiceFailedException(response.code() == 429 ? WebServiceFailedException.ErrorType.TooManyRequestsError
                                : WebServiceFailedException.ErrorType.ServerError, "HTTP " + response.code() + " from " + url, null));
                        return;
                    }
                    // Parsing runs here on the background thread, before the hop to the main
                    // thread.
                    R result = parse(body);
                    // completeListener is read when the post runs, not at run(). With no listener,
                    // the result is dropped.
                    mainHandler.post(() -> {
                        if (completeListener != null) completeListener.onWebServiceComplete(result);
                    });
                } catch (Exception e) {
                    // Covers errors reading the body and parse failures, such as Gson's
                    // JsonSyntaxException for malformed JSON.
                    fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError, e.getMessage(), e));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private R parse(ResponseBody body) throws IOException {
        // The body can be read only once, so each branch reads it exactly once. A response
        // processor overrides responseClass.
        if (responseProcessor != null) return (R) responseProcessor.process(body.string());
        if (responseClass == byte[].class) return (R) body.bytes();
        String text = body.string();
        if (responseClass == String.class) return (R) text;
        return GsonUtil.getGson().fromJson(text, responseClass);
    }

    private void fail(WebServiceFailedException exception) {
        // Always posted to the main thread; with no error listener the failure is dropped.
        mainHandler.post(() -> {
            if (errorListener != null) errorListener.onWebServiceError(exception);
        });
    }
}
