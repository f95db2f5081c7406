package com.brivitra.patientengagement.core.session;

import android.content.Context;

public interface IPETheme {
    enum BrandedColor {
        BAR_BUTTON_COLOR
    }

    int getBrandedColor(Context context, BrandedColor brandedColor);
}
