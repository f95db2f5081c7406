package epic.mychart.android.library.general;

/**
 * Whether a feature may be opened, and if not, why.
 */
public enum AccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    FEATURE_NOT_AVAILABLE
}
