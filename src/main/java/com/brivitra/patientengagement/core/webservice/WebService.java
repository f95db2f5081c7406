package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;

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
 * error, a network failure or an answer that does not parse goes to the error listener.
 */
public class WebService<R, Q> implements IWebService<R> {
    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Q request;
    private final Class<R> responseClass;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private OnWebServiceCompleteListener<R> completeListener;
    private OnWebServiceErrorListener errorListener;
    private List<PEOrganizationInfo> organizationInfoList;

    public WebService(String url, Q request, Class<R> responseClass) {
        this.url = url;
        this.request = request;
        this.responseClass = responseClass;
    }

    public WebService<R, Q> addHeader(String name, String value) {
        headers.put(name, value);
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
    public WebService<R, Q> setCompleteListener(OnWebServiceCompleteListener<R> listener) {
        completeListener = listener;
        return this;
    }

    @Override
    public WebService<R, Q> setErrorListener(OnWebServiceErrorListener listener) {
        errorListener = listener;
        return this;
    }

    @Override
    public void run() {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (RuntimeException e) {
            fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError, "Bad URL: " + url, e));
            return;
        }
        headers.forEach(builder::header);
        if (request != null) {
            builder.post(RequestBody.create(GsonUtil.getGson().toJson(request), JSON));
        }
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.NoNetworkConnectionError, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        fail(new WebServiceFailedException(response.code() == 429 ? WebServiceFailedException.ErrorType.TooManyRequestsError
                                : WebServiceFailedException.ErrorType.ServerError, "HTTP " + response.code() + " from " + url, null));
                        return;
                    }
                    R result = parse(body);
                    mainHandler.post(() -> {
                        if (completeListener != null) completeListener.onWebServiceComplete(result);
                    });
                } catch (Exception e) {
                    fail(new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError, e.getMessage(), e));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private R parse(ResponseBody body) throws IOException {
        if (responseClass == byte[].class) return (R) body.bytes();
        String text = body.string();
        if (responseClass == String.class) return (R) text;
        return GsonUtil.getGson().fromJson(text, responseClass);
    }

    private void fail(WebServiceFailedException exception) {
        mainHandler.post(() -> {
            if (errorListener != null) errorListener.onWebServiceError(exception);
        });
    }
}
