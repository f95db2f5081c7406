package epic.mychart.android.library.webapp;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.function.Consumer;

/**
 * The web app's way to the app (the page's "MyChartWebApp" object): query hands the screen a
 * request URL with the page's result, keepAlive tells the listener the user is active. Both reach
 * the app on the main thread.
 */
public class WebAppHandler {
    public interface Listener {
        void keepSessionAlive();
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so each call is
     * posted to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Consumer<String> queryHandler;
    private Listener listener;

    public WebAppHandler(Consumer<String> queryHandler) {
        this.queryHandler = queryHandler;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void query(String request) {
        // The request string is handed over unchanged.
        mainHandler.post(() -> queryHandler.accept(request));
    }

    @JavascriptInterface
    public void keepAlive() {
        mainHandler.post(() -> {
            // The listener is read when the post runs, not when the page calls. One cleared in
            // between gets nothing.
            if (listener != null) listener.keepSessionAlive();
        });
    }
}
