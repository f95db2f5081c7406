/*
 * Gives each branded colour slot a colour from the context's theme. A switch picks a theme
 * attribute for the slot, the theme resolves it, and the result is read from a colour resource or
 * used as a literal value.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * The app's own colours (its theme's), used where no organization's branding applies.
 */
public final class DefaultTheme implements IPETheme {
    private static final DefaultTheme instance = new DefaultTheme();

    public static DefaultTheme getInstance() {
        return instance;
    }

    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        int attr;
        switch (brandedColor) {
            case BAR_TINT_COLOR:
            case HEADER_BACKGROUND_COLOR:
            case HEADER_TEXT_COLOR: // on the screen's background
                attr = androidx.appcompat.R.attr.colorPrimary;
                break;
            case STATUS_BAR_TINT_COLOR:
                attr = androidx.appcompat.R.attr.colorPrimaryDark;
                break;
            case NEUTRAL_BUTTON_COLOR:
                attr = androidx.appcompat.R.attr.colorAccent;
                break;
            case BACKGROUND_COLOR:
            case INFORMATIONAL_BACKGROUND_COLOR: // behind dark text
                attr = android.R.attr.colorBackground;
                break;
            // Every slot not listed above falls back to the inverse primary text colour.
            default: // texts drawn on those colours
                attr = android.R.attr.textColorPrimaryInverse;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // With references resolved, an attribute that points at a colour resource leaves its ID in
        // resourceId, and the colour is loaded from that resource. An inline colour leaves
        // resourceId at 0 and puts the colour in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
