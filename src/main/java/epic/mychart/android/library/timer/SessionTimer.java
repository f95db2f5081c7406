package epic.mychart.android.library.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AuditLogger;

/**
 * Signs the user out when a deadline passes: the timeout counted from the last reset. Stopping
 * only pauses the watch; on resume a deadline passed in the meantime signs out at once.
 */
final class SessionTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expiry = this::expire;
    private long timeoutMillis;
    private long deadline;

    /** A timeout of zero or less turns the timer off. */
    void setTimeout(long minutes) {
        // Negative minutes clamp to 0, which turns the timer off; 20 minutes gives 1,200,000 ms.
        timeoutMillis = Math.max(minutes, 0) * 60_000L;
        deadline = 0;
        handler.removeCallbacks(expiry);
        reset();
    }

    void reset() {
        if (timeoutMillis > 0) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
            deadline = SystemClock.elapsedRealtime() + timeoutMillis;
            resume();
        }
    }

    void resume() {
        // A deadline of 0 means the timer is off or has already expired.
        if (deadline == 0) {
            return;
        }
        // Clears any pending callback first, so only one is ever queued.
        handler.removeCallbacks(expiry);
        long remaining = deadline - SystemClock.elapsedRealtime();
        if (remaining <= 0) {
            expire();
        } else {
            handler.postDelayed(expiry, remaining);
        }
    }

    void stop() {
        handler.removeCallbacks(expiry);
    }

    private void expire() {
        // Cleared before signing out, so a later resume cannot fire the expiry again.
        deadline = 0;
        AuditLogger.navigate(MyChartManager.applicationContext, true, true, null, false, false);
    }
}
