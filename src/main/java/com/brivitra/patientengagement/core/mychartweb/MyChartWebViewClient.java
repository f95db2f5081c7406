/*
 * Routes every navigation in the web view. A URL is first resolved, which turns a host link
 * carrying a destination parameter into a driving-directions deep link. It is then sorted into a
 * Destination by checks run in a fixed order, and handleNavigation maps each outcome to a Client
 * callback, stopping the WebView load when it overrides. onPageStarted arms a 20-second load
 * timeout that onPageFinished and cancelPageTimer disarm. Blob-file requests on the host are
 * fetched with OkHttp using the WebView's cookies, and other requests go to the deep cache and
 * then to the base class. setHost and setAllowedUrls decide what counts as the own site and as
 * allow-listed.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class MyChartWebViewClient extends CoreWebViewClient implements DownloadListener {
    /**
     * Shared by every instance; its calls here are synchronous and block the thread that runs
     * shouldInterceptRequest.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Outcomes of classifyDestination; handleNavigation turns each into one Client call and a
     * decision on whether the WebView should load the URL itself.
     */
    enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        TrustedExternalApp,
        LoginRedirect,
        LoginRedirectAbandonCurrent,
        Error,
        EpicHttp
    }

    /**
     * Owner callbacks. onNavigateToWebsite returns whether the WebView's own load should be
     * overridden.
     */
    interface Client {
        void onFileDownload(FileDownloadArgs fileDownloadArgs);
        void onWebPageCommitVisible(String url);
        void onWebPageStarted(String url);
        void onWebViewRenderProcessGone(WebView webView);
        void onPageLoadTimeout();
        void onWebPageFinished(String url);
        void onLoginRedirect();
        void onWebLoadError();
        void onHomeOrErrorPage();
        void onAbandonCurrentRedirect();
        boolean onNavigateToWebsite(Uri uri, boolean isKnownSiteTypeViaTrustLevel);
        void onBlobHtmlLoaded(boolean loaded);
        void finishWorkflow();
        void openInExternalBrowser(Uri uri, GetLoginTokenResponse loginTokenResponse);
        void openExternalApp(Uri uri, boolean isTrustedHost);
        void openPdf(Uri uri);
        void handleEpicHttpUrl(Uri uri);
    }

    /**
     * Compared case-insensitively with a URI's host by isMyChartHost.
     */
    private String host = "";
    /**
     * Matched against the full URL string through WebUtil.isUrlInList; entries from the host
     * itself need not be listed.
     */
    private List allowedUrls = new ArrayList<>();
    private final Client client;

    private Timer pageTimer;

    MyChartWebViewClient(Client client) {
        this.client = client;
    }

    Set getAllowedUrls() {
        // Returns a copy, so callers cannot change the internal list; duplicates collapse in the
        // set.
        return new HashSet(allowedUrls);
    }

    String getHost() {
        return host;
    }

    void setAllowedUrls(Collection urls) {
        // Replaces the contents rather than keeping the caller's collection, so later changes by
        // the caller have no effect here.
        allowedUrls.clear();
        allowedUrls.addAll(urls);
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return;
        }
        client.onFileDownload(new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength));
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        client.onWebPageCommitVisible(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Disarms the startup timeout so it cannot fire after a successful load.
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        Uri parsedFinishedUrl = Uri.parse(url);
        // Error pages and home or generic inside pages replace the normal finished callback. For
        // example, ".../err.asp" or ".../inside.asp" with no mode, action or moworkflow goes to
        // onHomeOrErrorPage.
        if (isErrorPage(parsedFinishedUrl) || isHomeOrInsidePage(parsedFinishedUrl)) {
            client.onHomeOrErrorPage();
        } else {
            client.onWebPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the latest page's timer may fire; each load gets a fresh Timer because a cancelled
        // Timer cannot schedule again.
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        pageTimer = new Timer();
        TimerTask pageTask = new TimerTask() {
            @Override
            public void run() {
                // The page has taken too long to load
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        client.onPageLoadTimeout();
                    }
                });
            }
        };
        pageTimer.schedule(pageTask, 20000); //Timeout for page startup is set to 20 seconds.
        client.onWebPageStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed subresources such as images or scripts are ignored; only a failed main document
        // reports a load error.
        if (request.isForMainFrame()) client.onWebLoadError();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view == null) {
            return super.onRenderProcessGone(null, detail);
        } else {
            // A WebView whose render process is gone cannot be used again, so it is destroyed.
            // Returning true tells the system the app handled the loss instead of crashing.
            client.onWebViewRenderProcessGone(view);
            view.destroy();
            return true;
        }
    }

    void setHost(String host) {
        this.host = host;
    }

    void cancelPageTimer() {
        if (pageTimer != null) {
            pageTimer.cancel();
            // Nulling the timer lets the null checks in onPageStarted and onPageFinished skip it.
            pageTimer = null;
        }
    }

    Destination classifyDestination(Uri destinationUri) {
        if (destinationUri.toString().toLowerCase().startsWith("epichttp://")) {
            return Destination.EpicHttp;
        }
        if (WebUtil.isTrustedExternalAppUrl(destinationUri.toString())) {
            return Destination.TrustedExternalApp;
        }
        if (!URLUtil.isNetworkUrl(destinationUri.toString())) {
            return Destination.ExternalApp;
        }
        if (destinationUri.toString().toLowerCase().endsWith(".txt")) {
            // .txt files are not loaded
            return Destination.DisallowedWebsite;
        }
        if (isMyChartHost(destinationUri)) {
            if (isErrorPage(destinationUri)) {
                return Destination.Error;
            }
            if (isAbandonCurrentRedirect(destinationUri)) {
                return Destination.LoginRedirectAbandonCurrent;
            }
            if (isLoginRedirect(destinationUri)) {
                return Destination.LoginRedirect;
            }
            if (isPdfUrl(destinationUri)) {
                return Destination.AllowedPdf;
            }
            return Destination.MyChartWebsite;
        }
        // isAllowedUrl also returns true for the host, but host URIs have already returned above,
        // so this branch only covers allow-listed sites.
        if (isAllowedUrl(destinationUri)) {
            if (isPdfUrl(destinationUri)) {
                return Destination.AllowedPdf;
            }
            return Destination.OtherAllowedWebsite;
        }
        return Destination.DisallowedWebsite;
    }

    /**
     * Only host URIs with a destination parameter are rewritten, with that parameter's value as
     * the address of a driving-directions deep link. The ask-from-patient-initiated page keeps its
     * own destination parameter. If the deep-link component is unavailable, the URI is left
     * unchanged.
     */
    private Uri resolveDestinationUri(Uri destinationUri) {
        if (isMyChartHost(destinationUri)) {
            Set params = destinationUri.getQueryParameterNames();
            if (params.contains("destination")) {
                // Lower-cased first, so the path match ignores case.
                if (!StringUtils.isNullOrEmpty(destinationUri.toString()) && destinationUri.toString().toLowerCase().contains("askfrompatientinitiated?destination")) {
                    return destinationUri;
                }
                final String address = destinationUri.getQueryParameter("destination");
                if (address == null) {
                    return destinationUri;
                }
                IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager,
                        IDeepLinkComponentAPI.class);
                if (deepLinkComponentAPI == null) {
                    return destinationUri;
                }

                destinationUri = Uri.parse(
                        deepLinkComponentAPI.createDeepLink(
                            DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS,
                            new HashMap<String, String>() {{put("address", address);}}
                    ).getUrl());
            }
        }
        return destinationUri;
    }

    /**
     * Returns the response media type without its parameters (e.g. "text/html"), and only for a
     * 200 with a content type.
     * Otherwise, or on I/O failure, it returns null. This call blocks on the network.
     */
    private String fetchMimeType(Uri destinationUri) {
        try {
            Request request = newSessionRequest(destinationUri);

            // try-with-resources closes the response even on non-200 replies, releasing the
            // connection.
            try (Response response = httpClient.newCall(request).execute()) {
                int responseCode = response.code();
                ResponseBody responseBody = response.body();

                if (responseCode == 200 && responseBody != null && responseBody.contentType() != null) {
                    MediaType mediaType = responseBody.contentType();
                    return mediaType.type() + "/" + mediaType.subtype();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A GET that carries the WebView's cookies, so it belongs to the page's web session.
     */
    private static Request newSessionRequest(Uri uri) {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        // With no cookies for the URL the header is left out and the request goes without a
        // session.
        if (cookies != null) builder.header("Cookie", cookies);
        return builder.build();
    }

    /**
     * True only when the last path segment is bye.asp and skipAbandonCurrent reads as true.
     * getBooleanQueryParameter treats "false" or "0" as false and any other value as true, so
     * "?skipAbandonCurrent=1" counts.
     */
    private boolean isAbandonCurrentRedirect(Uri destinationUri) {
        if (!isMyChartHost(destinationUri)) {
            return false;
        }

        String tail = destinationUri.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(tail)) {
            return false;
        }

        boolean skipAbandonCurrent = false;
        // Opaque URIs throw on query-parameter calls, so the flag stays false for them.
        if (destinationUri.isHierarchical()) {
            skipAbandonCurrent = destinationUri.getBooleanQueryParameter("skipAbandonCurrent", false);
        }

        return tail.equalsIgnoreCase("bye.asp") && skipAbandonCurrent;
    }

    private boolean isAllowedUrl(Uri destinationUri) {
        if (isMyChartHost(destinationUri)) {
            return true;
        }
        return WebUtil.isUrlInList(destinationUri.toString(), allowedUrls);
    }

    /**
     * Checks run in order: bye.asp is always a redirect, and action=logout wins even with a token.
     * A non-empty token then rules out a redirect; otherwise a "login" or "default.asp" tail
     * qualifies. For example, "default.asp?token=abc" is false, "default.asp" is true, and
     * "home?action=logout" is true.
     */
    private boolean isLoginRedirect(Uri destinationUri) {
        if (!isMyChartHost(destinationUri)) {
            return false;
        }

        String tail = destinationUri.getLastPathSegment();
        if (StringUtils.isNullOrEmpty(tail)) {
            return false;
        }

        String token = null;
        String action = null;
        if (destinationUri.isHierarchical()) {
            token = destinationUri.getQueryParameter("token");
            action = destinationUri.getQueryParameter("action");
        }

        if (tail.equalsIgnoreCase("bye.asp")) {
            return true;
        }
        if ("logout".equalsIgnoreCase(action)) {
            return true;
        }
        if (!StringUtils.isNullOrEmpty(token)) {
            return false;
        }
        if (tail.equalsIgnoreCase("login")) {
            return true;
        }
        return tail.equalsIgnoreCase("default.asp");
    }

    private boolean isHtmlMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdfUrl(Uri destinationUri) {
        return destinationUri.toString().toLowerCase().endsWith(".pdf");
    }

    private boolean isPdfMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    /**
     * err.asp is always an error page. inside.asp is one only when the first comma-separated mode
     * is "error": "mode=error,x" is true and "mode=x,error" is false. This check does not look at
     * the host.
     */
    private boolean isErrorPage(Uri destinationUri) {
        String tail = destinationUri.getLastPathSegment();

        String mode = null;
        if (destinationUri.isHierarchical()) {
            mode = destinationUri.getQueryParameter("mode");
        }

        if (tail == null) {
            return false;
        }
        if (tail.equalsIgnoreCase("err.asp")) {
            return true;
        }
        if (tail.equalsIgnoreCase("inside.asp")) {
            if (mode == null) {
                return false;
            }
            String[] modes = mode.split(",");
            // "mode=," splits into zero elements, so the guard falls through to false.
            if (modes.length > 0) {
                return modes[0].equalsIgnoreCase("error");
            }
        }
        return false;
    }

    /**
     * Home pages count unless moworkflow=completeandclose, so "home?moworkflow=completeandclose"
     * is false. inside.asp counts only when mode, action and moworkflow are all absent.
     */
    private boolean isHomeOrInsidePage(Uri destinationUri) {
        if (!isMyChartHost(destinationUri)) {
            return false;
        }

        String tail = destinationUri.getLastPathSegment();

        String mode = null;
        String action = null;
        String moworkflow = null;
        if (destinationUri.isHierarchical()) {
            mode = destinationUri.getQueryParameter("mode");
            action = destinationUri.getQueryParameter("action");
            moworkflow = destinationUri.getQueryParameter("moworkflow");
        }

        if (StringUtils.isNullOrEmpty(tail)) {
            return false;
        }

        boolean genericInside = tail.equalsIgnoreCase("inside.asp") && mode == null && action == null && moworkflow == null;
        boolean home = tail.equalsIgnoreCase("home");
        boolean completeAndClose = moworkflow == null ? false : moworkflow.equalsIgnoreCase("completeandclose");
        if (genericInside || (home && !completeAndClose)) {
            return true;
        }
        return false;
    }

    private boolean isMyChartHost(Uri destinationUri) {
        if (destinationUri == null) {
            return false;
        }
        if (destinationUri.getHost() == null) {
            return false;
        }
        return destinationUri.getHost().equalsIgnoreCase(host);
    }

    /**
     * Both shouldOverrideUrlLoading overloads end here. The returned value tells the WebView
     * whether to skip loading the URL itself.
     */
    private boolean handleNavigation(WebView view, Uri destinationUri) {
        Uri resolvedDestinationUri = resolveDestinationUri(destinationUri);

        Destination destination = classifyDestination(resolvedDestinationUri);
        boolean shouldOverride = false;

        switch (destination) {
            case MyChartWebsite:
                // Own-site and allow-listed pages leave the override decision to the client, with
                // the trust flag true and false respectively.
                shouldOverride = client.onNavigateToWebsite(resolvedDestinationUri, true);
                break;
            case EpicHttp:
                client.handleEpicHttpUrl(resolvedDestinationUri);
                shouldOverride = true;
                break;
            case OtherAllowedWebsite:
                shouldOverride = client.onNavigateToWebsite(resolvedDestinationUri, false);
                break;
            case DisallowedWebsite:
                // No login token is passed, so the external browser opens the page without the
                // session.
                client.openInExternalBrowser(resolvedDestinationUri, null);
                shouldOverride = true;
                break;
            case AllowedPdf:
                client.openPdf(resolvedDestinationUri);
                shouldOverride = true;
                break;
            case DisallowedPdf:
            case ExternalApp:
                client.openExternalApp(resolvedDestinationUri, false);
                shouldOverride = true;
                break;
            case TrustedExternalApp:
                client.openExternalApp(resolvedDestinationUri, true);
                shouldOverride = true;
                break;
            case Error:
                client.onHomeOrErrorPage();
                shouldOverride = true;
                break;
            case LoginRedirectAbandonCurrent:
                client.onAbandonCurrentRedirect();
                shouldOverride = true;
                break;
            case LoginRedirect:
                String tail = resolvedDestinationUri.getLastPathSegment();

                String token = resolvedDestinationUri.getQueryParameter("token");
                String action = resolvedDestinationUri.getQueryParameter("action");

                // Logout ends the workflow. default.asp without a token is handled as an ordinary
                // own-site page, and every other login target goes to onLoginRedirect.
                boolean isLogout = StringUtils.isNullOrEmpty(action) ? false : "logout".equalsIgnoreCase(action);
                boolean matchesDefault = !StringUtils.isNullOrEmpty(tail) && "default.asp".equalsIgnoreCase(tail);

                if (isLogout) {
                    client.finishWorkflow();
                    shouldOverride = true;
                } else {
                    if (matchesDefault) {
                        if (StringUtils.isNullOrEmpty(token)) {
                            shouldOverride = client.onNavigateToWebsite(resolvedDestinationUri, true);
                        } else {
                            client.onLoginRedirect();
                            shouldOverride = true;
                        }
                    } else {
                        client.onLoginRedirect();
                        shouldOverride = true;
                    }
                }
                break;
            default:
                break;
        }
        if (shouldOverride) {
            // Halts any load already underway so the WebView does not keep showing or fetching the
            // overridden URL.
            view.stopLoading();
        }

        return shouldOverride;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleNavigation(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleNavigation(view, request.getUrl());
    }

    /**
     * WebView calls this off the UI thread, which is why the blocking OkHttp calls are allowed
     * here and UI work is posted to the view. A blob URL is probed once for its type. A PDF stops
     * the load and is opened by the client, HTML is fetched a second time and streamed in, and any
     * other type falls through to the deep cache.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri destinationUri = request.getUrl();
        if (isMyChartHost(destinationUri) && destinationUri.toString().toLowerCase().contains("webblobfile.asp?")) {
            String mimeType = fetchMimeType(destinationUri);

            if (isPdfMimeType(mimeType)) {
                view.post(view::stopLoading);
                view.post(() -> client.openPdf(request.getUrl()));
                // An empty response with no MIME type leaves the WebView nothing to render in
                // place of the PDF.
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            } else if (isHtmlMimeType(mimeType)) {
                try {
                    Request blobRequest = newSessionRequest(request.getUrl());
                    Response response = httpClient.newCall(blobRequest).execute();
                    int responseCode = response.code();
                    ResponseBody responseBody = response.body();

                    if (responseCode == 200 && responseBody != null) {
                        client.onBlobHtmlLoaded(true);
                        // The response stays open here because the WebView reads the body stream
                        // after this method returns.
                        return new WebResourceResponse(mimeType, null, responseBody.byteStream());
                    }
                    // Non-200 or bodiless replies are closed, and the request continues to the
                    // deep cache.
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        WebResourceResponse deepCacheResponse = WebViewDeepCache.getResponse(request, true);

        return deepCacheResponse != null ? deepCacheResponse : super.shouldInterceptRequest(view, request);
    }
}
