package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;

/**
 * The app-level settings, kept in the "_sys" preferences beside the saved web server list. They
 * are read from the context given to initialize, or else from the application.
 */
public final class AppPreferences {
    private static Context context;

    private AppPreferences() {}

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static SharedPreferences get() {
        return (context != null ? context : MyChartManager.applicationContext).getSharedPreferences("_sys", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return get().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return get().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        get().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        get().edit().remove(key).apply();
    }

    /** The start of the keys kept for the signed-in user at the signed-in organization. */
    public static String getUserPrefix() {
        return CurrentUser.getOrgKey(CustomStrings.getOrgId()) + "#" + SessionState.getCurrentAccountId() + "#";
    }
}
