package epic.mychart.android.library.timer;

/**
 * The session's lifetime: the server's session timeout (in minutes) after the last reset, the
 * session is signed out.
 */
public final class ExpirationTimer {
    /**
     * Has its own SessionTimer, so a reset here never moves the inactivity deadline.
     */
    private static final SessionTimer timer = new SessionTimer();

    private ExpirationTimer() {}

    public static void setTimeout(long minutes) {
        timer.setTimeout(minutes);
    }

    public static void reset() {
        timer.reset();
    }

    public static void resume() {
        timer.resume();
    }

    public static void stop() {
        timer.stop();
    }
}
