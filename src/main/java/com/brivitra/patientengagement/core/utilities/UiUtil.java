/*
 * Tints drawables and colours action menus with a branded colour.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.brivitra.patientengagement.core.session.IPETheme;

public class UiUtil {
    public static void tintIcon(android.graphics.drawable.Drawable icon, int color) {
        // mutate gives the icon its own state, so tinting it does not recolour other uses of the
        // same drawable.
        if (icon != null) icon.mutate().setTint(color);
    }

    /**
     * Colours the menu's icons and titles with the theme's bar button colour. Without a theme the
     * menu keeps its own colours.
     */
    public static void applyThemeToMenu(Context context, Menu menu, IPETheme theme) {
        if (context == null || menu == null || theme == null) return;
        // The colour is read once and applied to the icon and title of each top-level item;
        // submenus are not visited.
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                item.getIcon().mutate().setTint(color);
            }
            if (item.getTitle() != null) {
                // The title is rebuilt from its plain string, so any spans already on it are
                // replaced by one colour span over the whole text.
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(title);
            }
        }
    }
}
