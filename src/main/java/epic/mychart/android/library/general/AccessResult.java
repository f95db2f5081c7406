package epic.mychart.android.library.general;

/**
 * Whether a feature may be opened, and if not, why.
 */
public enum AccessResult {
    /**
     * The one value that lets the feature open. Every other value names a reason it cannot.
     */
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    FEATURE_NOT_AVAILABLE,
    /** Available, but a setting (such as the device's location) turns it off. */
    FEATURE_SETTING_DISABLED,
    /** Available, but the app lacks a permission it needs from Android. */
    MISSING_APP_PERMISSION
}
