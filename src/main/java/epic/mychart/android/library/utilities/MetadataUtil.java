package epic.mychart.android.library.utilities;

import android.net.Uri;

import java.util.Locale;

/**
 * Small checks and clean-ups for text values read from the server.
 */
public final class MetadataUtil {
    private MetadataUtil() {}

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Usernames compare without case and without surrounding blanks; an empty name matches nothing.
     */
    public static boolean isSameUsername(String first, String second) {
        // An empty or null name on either side gives false, even when both are null. For example,
        // " user1 " matches "USER1".
        return !isNullOrEmpty(first) && !isNullOrEmpty(second) && first.trim().equalsIgnoreCase(second.trim());
    }

    /**
     * Lower-cased and trimmed, so element names and units can be matched against lower-case
     * spellings. Null gives "".
     */
    public static String normalize(String value) {
        // Locale.US so lower-casing gives the same letters on every device, including under
        // Turkish rules for "I".
        return value == null ? "" : value.trim().toLowerCase(Locale.US);
    }

    /** A unit as normalize gives it. */
    public static String normalizeUnit(String value) {
        return normalize(value);
    }

    /**
     * The app that produced a Google Fit data point: the third part of its data source id
     * ("type:data type:application package:stream"), or the whole id when it has fewer parts.
     */
    public static String toOriginalSource(String dataSourceId) {
        // dataSourceId must not be null. For example,
        // "raw:com.google.step_count.delta:com.example.app:stream" gives "com.example.app".
        String[] parts = dataSourceId.split(":");
        return parts.length > 2 ? parts[2] : dataSourceId;
    }

    public static String nullIfEmpty(String value) {
        return isNullOrEmpty(value) ? null : value;
    }

    /** Text the server sends URL-encoded (such as patient instructions), decoded; null stays null. */
    public static String decode(String value) {
        return value == null ? null : Uri.decode(value);
    }
}
