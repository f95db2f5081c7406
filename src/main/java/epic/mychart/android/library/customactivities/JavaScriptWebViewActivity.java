package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPIHelper;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.R;
import epic.mychart.android.library.webapp.WebAppHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A screen that shows one of the portal's web apps signed in with a login token, talks with it
 * through its WebAppHandler (the page's queries go to handleQuery) and keeps navigation to what
 * shouldOverrideUrl lets through. Back goes through handleBackPressed; a completed task closes with
 * RESULT_OK.
 */
public abstract class JavaScriptWebViewActivity extends MyChartActivity {
    protected int displayMode;
    protected String pageTitle;
    protected View loadingView;
    protected boolean pageLoading = true;
    protected String baseUrl;
    protected List<String> allowedHosts = new ArrayList<>();
    protected WebView webView;
    protected final AtomicBoolean pageLoadFinished = new AtomicBoolean(false);
    protected WebAppHandler webAppHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_javascript_webview_activity);
        webView = findViewById(R.id.wp_javascript_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                pageLoading = true;
                pageLoadFinished.set(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoading = false;
                pageLoadFinished.set(true);
                if (loadingView != null) loadingView.setVisibility(View.GONE);
            }
        });
        setupWebApp();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
        handleIntent(getIntent());
        initializeViews();
    }

    /** Reads what the screen shows from its intent and starts loading it. */
    protected abstract void handleIntent(Intent intent);

    protected void initializeViews() {
    }

    /** A request the page sends with its query, e.g. its result. */
    protected abstract void handleQuery(String request);

    /** Connects the page's MyChartWebApp object to the screen. */
    protected void setupWebApp() {
        webAppHandler = new WebAppHandler(this::handleQuery);
        webView.addJavascriptInterface(webAppHandler, "MyChartWebApp");
    }

    /**
     * Loads the web app (the portal's feature of that name, with the parameters) for the signed-in
     * user, through a login token (secure as GetLoginToken takes it); its URL's host and allowed URLs
     * are where the page may go.
     */
    protected void loadWebApp(String webApp, List<Parameter> parameters, boolean secure) {
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        MyChartWebArgs args = application == null ? null : new MyChartWebArgs(application.getUserContext(), application.getPatientContext(), webApp, parameters);
        IWebService<GetLoginTokenResponse> service = args == null ? null : WebSessionWebServiceAPIHelper.getLoginToken(args, null, false, secure);
        if (service == null) {
            showError();
            return;
        }
        service.setCompleteListener(response -> {
            baseUrl = response.getUrl();
            if (response.getAllowedUrls() != null) {
                allowedHosts = response.getAllowedUrls();
            }
            webView.loadUrl(baseUrl);
        }).setErrorListener(exception -> showError()).run();
    }

    /** Whether the page may not go to the URL itself (true keeps it from loading). */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    /** The page can't be shown: the user is told, and the screen closes. */
    protected void showError() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage(R.string.wp_generic_servererror)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .setOnDismissListener(dialog -> closePage())
                .show();
    }

    /** A completed task closes the screen with RESULT_OK. */
    protected void setTaskComplete(boolean taskComplete) {
        setResult(taskComplete ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    protected void handleBackPressed() {
        closePage();
    }

    protected void closePage() {
        finish();
    }
}
