package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

public class WebViewUtil {
    /**
     * Asks every other open portal page to reload, e.g. after the user changed data they show.
     */
    public static void refreshWebViews(Context context) {
        // Each WebViewReloadBroadcastReceiver decides for itself. One whose WebView is on screen
        // does not reload.
        BroadcastManager.sendBroadcast(context, WebViewReloadBroadcastReceiver.ACTION_RELOAD);
    }
}
