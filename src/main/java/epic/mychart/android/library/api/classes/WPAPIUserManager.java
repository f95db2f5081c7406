/*
 * Reports whether a user is signed in to the SDK, judged only by whether the session has a current
 * web server.
 */
package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The signed-in user, as the SDK's API reports it.
 */
public final class WPAPIUserManager {
    private WPAPIUserManager() {
    }

    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        // Only two answers are possible: no current web server means NOT_AUTHENTICATED, and any
        // server means FULLY_AUTHENTICATED.
        return SessionUtil.getCurrentWebServer() == null ? WPAPIAuthenticationStatus.NOT_AUTHENTICATED : WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }
}
