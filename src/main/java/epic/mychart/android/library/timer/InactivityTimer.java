package epic.mychart.android.library.timer;

/**
 * Signs the session out after the server's inactivity timeout (in minutes).
 */
public final class InactivityTimer {
    /**
     * Setting the timeout also starts the countdown, because SessionTimer.setTimeout calls reset.
     */
    private static final SessionTimer timer = new SessionTimer();

    private InactivityTimer() {}

    public static void setTimeout(long minutes) {
        timer.setTimeout(minutes);
    }
}
