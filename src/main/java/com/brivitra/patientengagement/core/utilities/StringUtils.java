package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import java.util.Objects;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrWhiteSpace(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean areEqual(String first, String second) {
        return Objects.equals(first, second);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
