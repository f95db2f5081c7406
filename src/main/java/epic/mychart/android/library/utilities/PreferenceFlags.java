package epic.mychart.android.library.utilities;

/**
 * Named on/off flags that components keep in the app preferences.
 */
public final class PreferenceFlags {
    private PreferenceFlags() {}

    public static void setFlag(String key, boolean value) {
        // Written through AppPreferences, so it is read back from there.
        AppPreferences.putBoolean(key, value);
    }
}
