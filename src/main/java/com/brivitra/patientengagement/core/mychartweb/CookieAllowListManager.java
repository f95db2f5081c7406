package com.brivitra.patientengagement.core.mychartweb;

import java.util.Collections;
import java.util.Set;

/**
 * Names of the cookies that outlive the web session when a WebView closes; every other cookie of
 * the portal is removed. No cookie is listed.
 */
public class CookieAllowListManager {
    private static final CookieAllowListManager instance = new CookieAllowListManager();

    public static CookieAllowListManager getInstance() {
        return instance;
    }

    public Set<String> getAllowedCookieNames() {
        // An immutable set, so adding a name to the result throws UnsupportedOperationException.
        return Collections.emptySet();
    }
}
