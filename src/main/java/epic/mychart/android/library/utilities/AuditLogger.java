package epic.mychart.android.library.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.webservice.WebService;

import java.util.List;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditEntry;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.timer.ExpirationTimer;
import epic.mychart.android.library.timer.InactivityTimer;

/**
 * Leaving the signed-in session: signing out, opening a page outside the app, and what follows the
 * end of a session.
 */
public final class AuditLogger {
    private AuditLogger() {}

    /**
     * Signing out clears the session and starts the app again at its launcher screen; otherwise
     * url opens in the browser. isSessionTimeout tells a sign-out forced by a session timer.
     */
    public static void navigate(Context context, boolean isSessionTimeout, boolean isSignOut, String url,
                                boolean useSsoCookie, boolean triggerOpenInDialog) {
        if (isSignOut) {
            SessionState.clearSessionValues();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        } else if (!MetadataUtil.isNullOrEmpty(url)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** An ended session has no timers left to sign it out. */
    public static void onSessionEnded(Context context) {
        ExpirationTimer.setTimeout(0);
        InactivityTimer.setTimeout(0);
    }

    /** Adds the entry to the signed-in session's audit trail; without a session there is none. */
    public static void logEntry(AuditEntry entry) {
        AuditLog auditLog = SessionState.getAuditLog();
        if (auditLog != null) {
            auditLog.add(entry);
        }
    }

    /** Sends the session's waiting entries to the organization. */
    public static void flushAuditLog() {
        AuditLog auditLog = SessionState.getAuditLog();
        if (auditLog == null) {
            return;
        }
        List<AuditEntry> entries = auditLog.takeEntries();
        if (!entries.isEmpty()) {
            new WebService<String, List<AuditEntry>>(MyChartManager.getUrlForWebServices() + "LogAuditEntries", entries, String.class).run();
        }
    }
}
