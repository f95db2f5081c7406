package epic.mychart.android.library.utilities;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The device's location as the app may use it.
 */
public final class LocationUtil {
    private LocationUtil() {}

    /** True while Android has not granted the app every location permission (PermissionGroup.LOCATION's). */
    public static boolean shouldRequestPermissions() {
        // One permission not granted is enough; a partial grant still needs a request.
        for (String permission : PermissionGroup.LOCATION.getPermissions()) {
            // Uses the application context, so it works with no screen open.
            if (ContextCompat.checkSelfPermission(MyChartManager.applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
