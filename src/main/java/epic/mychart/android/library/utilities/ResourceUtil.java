/*
 * Loads a drawable resource through ContextCompat, which resolves it against the given context's
 * theme on every API level.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
