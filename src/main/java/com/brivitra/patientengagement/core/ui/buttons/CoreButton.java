package com.brivitra.patientengagement.core.ui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's button, coloured by its tone and filled or not by its priority.
 */
public class CoreButton extends AppCompatButton {
    public enum ButtonType {
        STANDARD
    }

    private ButtonPriority priority = ButtonPriority.PRIMARY;
    private ButtonTone tone = ButtonTone.POSITIVE;
    @DrawableRes
    private int iconRes;
    private int iconSizeDp = 24;

    public CoreButton(Context context) {
        super(context);
        // Colours are set at construction, so a button left at its defaults is already PRIMARY and
        // POSITIVE.
        applyColors();
    }

    public CoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    /**
     * A button floating over the list: raised by a shadow while more of the list lies under it.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is true while more of the list lies below. 8dp becomes
                // pixels, for example 24px at density 3.
                setElevation(view.canScrollVertically(1) ? 8 * getResources().getDisplayMetrics().density : 0);
            }
        });
    }

    /** STANDARD, the only type, is the plain button this view already is. */
    public void setType(ButtonType type) {
    }

    public void setPriority(ButtonPriority priority) {
        this.priority = priority;
        applyColors();
    }

    public void setTone(ButtonTone tone) {
        this.tone = tone;
        applyColors();
    }

    /** A disabled button does not take clicks and is drawn faded. */
    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
        // Half opacity while disabled. Re-enabling sets full opacity and replaces any alpha set
        // elsewhere.
        setAlpha(disabled ? 0.5f : 1f);
    }

    /** An icon before the text, at its set size (24dp unless setIconSize says otherwise). */
    public void setIcon(@DrawableRes int icon) {
        iconRes = icon;
        showIcon();
    }

    /** The icon's width and height, in dp. */
    public void setIconSize(int size) {
        iconSizeDp = size;
        showIcon();
    }

    private void showIcon() {
        // Icon 0 means no icon and clears any icon already shown.
        Drawable icon = iconRes == 0 ? null : ContextCompat.getDrawable(getContext(), iconRes);
        // Dp to pixels, truncated: 24dp at density 2.625 gives 63px.
        int size = (int) (iconSizeDp * getResources().getDisplayMetrics().density);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
        }
        // The start position, so the icon sits on the right in right-to-left layouts.
        setCompoundDrawablesRelative(icon, null, null, null);
    }

    private void applyColors() {
        int color = tone == ButtonTone.POSITIVE ? Color.rgb(0x1F, 0x6F, 0x8B) : Color.DKGRAY;
        boolean filled = priority == ButtonPriority.PRIMARY;
        // A tint, not a new background, so the button keeps its own background shape.
        setBackgroundTintList(ColorStateList.valueOf(filled ? color : Color.WHITE));
        setTextColor(filled ? Color.WHITE : color);
    }
}
