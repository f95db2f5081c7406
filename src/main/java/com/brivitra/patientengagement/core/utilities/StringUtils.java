/*
 * Null-tolerant string tests and conversions: emptiness checks, prefix and case-insensitive
 * comparisons, HTML-to-text sanitizing and resource lookup.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.Html;

import java.util.Objects;

public class StringUtils {
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isPrefixOf(String prefix, String value) {
        // Either argument being null gives false, including when both are null.
        return prefix != null && value != null && value.startsWith(prefix);
    }

    /**
     * Plain text for display: markup is dropped, entities are decoded and the ends are trimmed.
     */
    public static String sanitize(String value) {
        // Legacy mode separates block elements with blank lines, and trim drops those at the ends.
        return value == null ? null : Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        // Two nulls compare equal, while null against a non-null value is false in either order.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static boolean areEqual(String first, String second) {
        return Objects.equals(first, second);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** Organization ids name the same organization whatever their case. */
    public static boolean isSameOrg(String first, String second) {
        // Unlike equalsIgnoreCase above, two null ids are not the same organization.
        return first != null && first.equalsIgnoreCase(second);
    }
}
