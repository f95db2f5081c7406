/*
 * Connects a portal page's script with the native screen in both directions. Native code asks or
 * tells the page by evaluating small wrapped calls on the page's utility object, and answers come
 * back asynchronously through callbacks. The page calls the @JavascriptInterface methods, and
 * these forward to the Listener, mostly on the UI thread. One Listener, which also takes the popup
 * calls it inherits from WebActivityListener, serves all of them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

/**
 * The bridge between a portal page and the app, added to the page as "Android". The page calls the
 * methods marked @JavascriptInterface; the app asks the page through its mobile utility object
 * $$WPMobileUtil, and a page without it answers false to every question.
 */
public class MyChartJavascriptInterface {
    /**
     * Implemented by the hosting screen; all its methods except isBackAllowed are reached through
     * runOnUiThread.
     */
    public interface Listener extends WebActivityListener {
        void updateTitle(String title);

        void finishWorkflow();

        void onFinishRequested();

        void onCloseSession();

        void notifyManagerUrl(@NonNull String url);

        void onLoginBeforeClose();

        boolean isBackAllowed();

        void onLinkNavigation(Uri url);
    }

    private static final String PAGE_UTIL = "$$WPMobileUtil";

    private final Activity activity;
    private final WebView webView;
    private final Listener listener;

    public MyChartJavascriptInterface(Activity activity, WebView webView, Listener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    // Questions to the page.

    public void hasUnsavedChanges(ValueCallback<Boolean> callback) { ask("hasUnsavedChanges", callback); }

    public void canFinishLater(ValueCallback<Boolean> callback) { ask("canFinishLater", callback); }

    public void isBackOverridden(ValueCallback<Boolean> callback) { ask("isBackOverridden", callback); }

    public void isModalOpen(ValueCallback<Boolean> callback) { ask("isModalOpen", callback); }

    public void isMenuOpen(ValueCallback<Boolean> callback) { ask("isMenuOpen", callback); }

    public void isDialogOpen(ValueCallback<Boolean> callback) { ask("isDialogOpen", callback); }

    public void hasPageHistory(ValueCallback<Boolean> callback) { ask("hasPageHistory", callback); }

    /**
     * The page's path and query, e.g. "/MyChart/inside.asp?mode=x".
     */
    public void getCurrentPath(ValueCallback<String> callback) {
        // evaluateJavascript hands back the result as a JSON literal, e.g. the quoted text
        // "\"/MyChart/inside.asp?mode=x\"", so Gson removes the quotes and escapes before the
        // callback gets a plain String.
        webView.evaluateJavascript("window.location.pathname + window.location.search",
                value -> callback.onReceiveValue(GsonUtil.getGson().fromJson(value, String.class)));
    }

    // Actions in the page.

    public void finishLater() { tell("finishLater"); }

    public void confirmDiscardChanges() { tell("confirmDiscardChanges"); }

    public void goBackInPage() { tell("goBackInPage"); }

    public void closeModal() { tell("closeModal"); }

    public void closeMenu() { tell("closeMenu"); }

    public void closeDialog() { tell("closeDialog"); }

    public void goBackInHistory() { tell("goBackInHistory"); }

    private void ask(String function, ValueCallback<Boolean> callback) {
        // The !! forces any return value to a boolean, and the try/catch turns a missing object or
        // function into false, so the JSON answer is "true" or "false"; comparing with "true" also
        // maps a null answer to false.
        webView.evaluateJavascript("(function(){try{return !!" + PAGE_UTIL + "." + function + "();}catch(e){return false;}})()",
                value -> callback.onReceiveValue("true".equals(value)));
    }

    private void tell(String function) {
        // Nothing is awaited: errors from a missing function are swallowed and no result callback
        // is passed.
        webView.evaluateJavascript("(function(){try{" + PAGE_UTIL + "." + function + "();}catch(e){}})()", null);
    }

    // Calls from the page. They arrive on the bridge's thread and are handed to the main thread.

    @JavascriptInterface
    public void updateTitle(String title) { activity.runOnUiThread(() -> listener.updateTitle(title)); }

    @JavascriptInterface
    public void finishWorkflow() { activity.runOnUiThread(listener::finishWorkflow); }

    @JavascriptInterface
    public void onFinishRequested() { activity.runOnUiThread(listener::onFinishRequested); }

    @JavascriptInterface
    public void onCloseSession() { activity.runOnUiThread(listener::onCloseSession); }

    @JavascriptInterface
    public void notifyManagerUrl(String url) {
        // A null URL from the page is dropped here because the Listener method declares a non-null
        // parameter.
        if (url != null) activity.runOnUiThread(() -> listener.notifyManagerUrl(url));
    }

    @JavascriptInterface
    public void onLoginBeforeClose() { activity.runOnUiThread(listener::onLoginBeforeClose); }

    /**
     * Unlike the other calls, this one answers synchronously: the listener runs on the bridge's
     * thread, not the main thread, and its boolean goes straight back to the page's script.
     */
    @JavascriptInterface
    public boolean isBackAllowed() { return listener.isBackAllowed(); }

    @JavascriptInterface
    public void onLinkNavigation(String url) { activity.runOnUiThread(() -> listener.onLinkNavigation(Uri.parse(url))); }

    /**
     * These two come from WebActivityListener, which Listener extends.
     */
    @JavascriptInterface
    public void onPopupRetry() { activity.runOnUiThread(listener::onPopupRetry); }

    @JavascriptInterface
    public void onPopupDismiss() { activity.runOnUiThread(listener::onPopupDismiss); }
}
