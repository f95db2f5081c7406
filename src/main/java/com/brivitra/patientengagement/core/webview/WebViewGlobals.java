package com.brivitra.patientengagement.core.webview;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * State that all WebViews share.
 */
public class WebViewGlobals {
    /**
     * Forgets the web session after the WebView renderer was lost, so the next page starts anew.
     */
    public static void reset(Context context) {
        // A static reset, so it covers all WebViews, not only the one whose renderer was lost.
        WebSessionManager.reset();
    }
}
