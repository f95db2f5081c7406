package com.brivitra.patientengagement.authentication.login.utilities;

/**
 * Keeps the SAML token of the signed-in session, when its login gave one.
 */
public final class SamlSessionManager {
    /**
     * One token for the whole process. It stays until replaced, and setting null clears it.
     */
    private static String samlToken;

    private SamlSessionManager() {
    }

    public static void setSamlToken(String token) {
        samlToken = token;
    }

    public static String getSamlToken() {
        return samlToken;
    }
}
