package epic.mychart.android.library.utilities;

public final class UrlUtil {
    private UrlUtil() {
    }

    /** A server's base URL in the form paths are appended to: trimmed, ending in "/". */
    public static String formatUrl(String url) {
        String formatted = url.trim();
        // For example, " base " becomes "base/"; a trailing "/" is never doubled.
        return formatted.endsWith("/") ? formatted : formatted + "/";
    }
}
