package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps track of the WebView's signed-in portal session: which user it was started for, and the
 * page it was left on. A later page for the same user, patient and parameters continues that
 * session instead of signing in again.
 */
public class WebSessionManager {
    public interface IWebSessionEventListener {
        /**
         * @param newSession whether a session was started since the last reset
         */
        void onComplete(boolean newSession);
    }

    /**
     * Static state: one session for the whole process, shared by every portal page.
     */
    private static UserContext activeUser;
    private static boolean sessionStarted;
    private static UserContext savedUser;
    private static PatientContext savedPatient;
    private static List savedParameters;
    private static String savedUrl;

    /**
     * Forgets the running session (its saved page is kept, to be checked by isSessionValid).
     */
    public static void reset() {
        activeUser = null;
        sessionStarted = false;
    }

    public static void startSession(Activity activity, UserContext userContext, PatientContext patientContext, List parameters) {
        activeUser = userContext;
        sessionStarted = true;
    }

    public static void waitForSession(IWebSessionEventListener listener) {
        // Answers at once, on the caller's thread, with whether startSession ran since the last
        // reset or close.
        listener.onComplete(sessionStarted);
    }

    public static boolean hasActiveSession(UserContext userContext) {
        // False after reset, whatever the user. UserContext.equals decides what counts as the same
        // user.
        return activeUser != null && activeUser.equals(userContext);
    }

    /**
     * True when a page was saved for the same user, patient and parameters. A session with an
     * external organization is never continued.
     */
    public static boolean isSessionValid(UserContext userContext, PatientContext patientContext, List parameters, boolean isExternal) {
        // Parameters compare by List.equals, element by element and in order, so the same
        // parameters in another order do not match.
        return !isExternal && savedUrl != null && Objects.equals(savedUser, userContext)
                && Objects.equals(savedPatient, patientContext) && Objects.equals(savedParameters, parameters);
    }

    public static void onWebViewClosed() {
        // The saved page is kept, so a later page can still continue from it.
        sessionStarted = false;
    }

    /**
     * Remembers the page the session was left on; a null user forgets it.
     */
    public static void saveSession(Context context, UserContext userContext, PatientContext patientContext, List parameters, String url) {
        savedUser = userContext;
        // A null user clears everything, so isSessionValid fails until a page is saved again. The
        // parameters are saved as a copy.
        savedPatient = userContext == null ? null : patientContext;
        savedParameters = userContext == null || parameters == null ? null : new ArrayList<>(parameters);
        savedUrl = userContext == null ? null : url;
    }
}
