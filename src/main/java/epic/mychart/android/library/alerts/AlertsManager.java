package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.general.PatientAccess;

/**
 * The signed-in patient's alerts, which the home page feed shows: a refresh has the feed load
 * them again.
 */
public class AlertsManager {
    /**
     * One shared instance for the process; reset() clears it between sessions.
     */
    private static final AlertsManager instance = new AlertsManager();
    private String refreshedAccountId;

    public static AlertsManager getInstance() {
        return instance;
    }

    public void refreshAlerts(Context context, PatientAccess patient) {
        // A null patient records no account.
        refreshedAccountId = patient != null ? patient.getAccountId() : null;
        // The feed reloads on this action, so its text must match the one the feed listens for.
        BroadcastManager.sendBroadcast(context, "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
    }

    /** A new session starts with no alerts refreshed. */
    public void reset() {
        refreshedAccountId = null;
    }
}
