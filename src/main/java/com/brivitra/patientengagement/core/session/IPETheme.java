package com.brivitra.patientengagement.core.session;

import android.content.Context;

/**
 * The colours a screen is drawn in.
 */
public interface IPETheme {
    enum BrandedColor {
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        BAR_BUTTON_COLOR,
        STATUS_BAR_TINT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR
    }

    int getBrandedColor(Context context, BrandedColor brandedColor);
}
