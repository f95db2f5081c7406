/*
 * The two sign-in states that WPAPIUserManager reports.
 */
package epic.mychart.android.library.api.enums;

public enum WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    FULLY_AUTHENTICATED
}
