/*
 * Removes every notification this app has posted, through the support library's
 * NotificationManagerCompat; the class holds no state and cannot be created.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's status-bar notifications.
 */
public final class NotificationHelper {
    private NotificationHelper() {}

    public static void clearAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}
