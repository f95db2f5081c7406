package epic.mychart.android.library.webapp;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionState;

/**
 * Whether the organization's portal pages (the web app) can be shown in the app: its server has to
 * offer mobile-optimized pages.
 */
public class WebAppSupport {
    /**
     * The answer comes from the session's 2015 feature list, so it can change with the session.
     */
    public static boolean isFeatureSupported() {
        return SessionState.hasFeature2015(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
    }

    /** A proxy user sees the web app only where the server offers it. */
    public static boolean isRestricted(boolean isProxyUser) {
        // Only a proxy user on a server without mobile-optimized pages is restricted; any
        // non-proxy user gets false.
        return isProxyUser && !isFeatureSupported();
    }
}
