package com.brivitra.patientengagement.core.utilities;

import android.text.Html;

public class StringUtils {
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isPrefixOf(String prefix, String value) {
        return prefix != null && value != null && value.startsWith(prefix);
    }

    /**
     * Plain text for display: markup is dropped, entities are decoded and the ends are trimmed.
     */
    public static String sanitize(String value) {
        return value == null ? null : Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
