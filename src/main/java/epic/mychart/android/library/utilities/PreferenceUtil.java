/*
 * Reads and writes the app's default SharedPreferences, the store that the settings screen uses. A
 * missing string reads as null and a missing boolean as false. The class keeps no state: each call
 * looks the preferences up again through the application context held by MyChartManager.
 */
package epic.mychart.android.library.utilities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The app's settings: the default shared preferences, which the settings screen also writes.
 */
public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    /**
     * Looked up on every call. MyChartManager.applicationContext must be set before the first use.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyChartManager.applicationContext);
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a following get already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * An absent key counts as off, so remove and an explicit false read the same.
     */
    public static boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
