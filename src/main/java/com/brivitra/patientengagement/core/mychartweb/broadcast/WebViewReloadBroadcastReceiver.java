package com.brivitra.patientengagement.core.mychartweb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

/**
 * Reloads its WebView when WebViewUtil.refreshWebViews asks for it, unless that WebView is the one
 * on screen (the page that asked).
 */
public class WebViewReloadBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_RELOAD = "com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver#ACTION_RELOAD";

    /**
     * Null until setWebView. A broadcast before then is ignored.
     */
    private WebView webView;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_RELOAD);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isShown is false also for a WebView hidden by an ancestor or not attached, and such a
        // WebView reloads.
        if (webView != null && !webView.isShown()) {
            webView.reload();
        }
    }
}
