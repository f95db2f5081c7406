package epic.mychart.android.library.utilities;

import android.app.Activity;

/**
 * Colours the status bar of a screen.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {}

    public static void setStatusBarColor(Activity activity, int color) {
        // An ARGB color value, not a resource id.
        activity.getWindow().setStatusBarColor(color);
    }
}
