package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** A colour light enough that dark text and icons are the readable ones on it. */
    public static boolean isColorLight(Context context, int color) {
        // Luminance runs from 0 to 1, and exactly 0.5 counts as dark.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
