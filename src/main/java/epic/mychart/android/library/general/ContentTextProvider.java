package epic.mychart.android.library.general;

import android.content.Context;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionState;

/**
 * Texts the signed-in organization adds to screens: its option named after the key in capitals
 * (e.g. TESTRESULTSPRETEXT), or null.
 */
public final class ContentTextProvider {
    public enum TextKey {
        TestResultsPreText,
        TestResultsPostText
    }

    private ContentTextProvider() {}

    public static String getText(Context context, TextKey key) {
        WebServer server = SessionState.getWebServer();
        // Upper-cased with Locale.US so the key does not depend on the device's language. Under
        // Turkish rules, for example, the i in TestResultsPreText would not become I. Null when
        // there is no server, no options or no such option. Other value types come back through
        // toString.
        Object text = server == null || server.getOptions() == null ? null : server.getOptions().get(key.name().toUpperCase(java.util.Locale.US));
        return text == null ? null : text.toString();
    }
}
