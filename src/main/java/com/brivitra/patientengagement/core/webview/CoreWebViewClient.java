package com.brivitra.patientengagement.core.webview;

import android.webkit.WebViewClient;

/**
 * Base of the app's WebView clients.
 */
public class CoreWebViewClient extends WebViewClient {
}
