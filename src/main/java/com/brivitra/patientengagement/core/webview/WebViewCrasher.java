package com.brivitra.patientengagement.core.webview;

import android.webkit.WebView;

/**
 * A test hook: opening its link crashes the WebView's renderer, so the app's recovery from a lost
 * renderer can be tried.
 */
public class WebViewCrasher {
    public static final String CRASH_URL = "epichttp://crashwebview";

    public static boolean isCrashUrl(String url) {
        // Case is ignored, and a null URL gives false.
        return CRASH_URL.equalsIgnoreCase(url);
    }

    public static void crash(WebView webView) {
        // A debug URL of the WebView engine that ends its renderer process.
        webView.loadUrl("chrome://crash");
    }
}
