package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

/**
 * How a MyChart Now card of the home feed looks: fixed colors, and the icon of its Now context.
 */
public class NowItemFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {
    /**
     * The label and the accent share this one color; only the icon depends on the Now context.
     */
    private static final int ACCENT = Color.rgb(0x00, 0x5E, 0xBB);
    private final NowContextID contextId;

    /** The theme of a card of this Now context (NowContextID's string). */
    public NowItemFeedTheme(String itemKey) {
        // The icon methods allow this to be null, and a null context leaves the card without an
        // icon.
        contextId = NowContextID.getValueFromString(itemKey);
    }

    @Override
    public int getBackgroundColor() {
        return Color.rgb(0xE8, 0xF1, 0xFA);
    }

    @Override
    public int getCardColor() {
        return Color.WHITE;
    }

    @Override
    public int getTextColor() {
        return Color.BLACK;
    }

    @Override
    public int getLabelColor(Context context) {
        return ACCENT;
    }

    @Override
    public int getSubtitleColor() {
        return Color.DKGRAY;
    }

    @Override
    public int getAccentColor() {
        return ACCENT;
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        int icon = getIconResId(context);
        // Resource ID 0 means no icon, so no drawable is looked up and the card gets null.
        return icon == 0 ? null : ContextCompat.getDrawable(context, icon);
    }

    @Override
    public int getIconResId(Context context) {
        return contextId != null ? contextId.getIcon() : 0;
    }
}
