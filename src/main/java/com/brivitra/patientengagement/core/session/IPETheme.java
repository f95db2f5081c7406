package com.brivitra.patientengagement.core.session;

import android.content.Context;

public interface IPETheme {
    enum BrandedColor {
        BAR_BUTTON_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        STATUS_BAR_TINT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        BACKGROUND_COLOR,
        HEADER_TEXT_COLOR
    }

    int getBrandedColor(Context context, BrandedColor brandedColor);
}
