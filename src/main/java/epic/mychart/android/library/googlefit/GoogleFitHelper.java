package epic.mychart.android.library.googlefit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.SessionState;

/**
 * This device's Google Fit link and its sync settings. They are the extras of the background sync
 * job (GoogleFitJobScheduler, one per device), which is scheduled while the link lasts: the link is
 * the signed-in user's when the job's organization and account are theirs.
 */
public class GoogleFitHelper {
    /**
     * One fixed job id means scheduling replaces the earlier job, so a device has at most one
     * link.
     */
    static final int SYNC_JOB_ID = 1979;
    private static final long SYNC_INTERVAL = TimeUnit.HOURS.toMillis(6);

    private final Context context;
    private final JobScheduler jobScheduler;

    public GoogleFitHelper(Context context) {
        this.context = context;
        jobScheduler = context.getSystemService(JobScheduler.class);
    }

    /**
     * At login: a link of this user at this organization gets its sync scheduled again, sending to
     * the organization's current web-service URL.
     */
    public static void initialize(Context context, String orgId, String webServiceUrl) {
        GoogleFitHelper helper = new GoogleFitHelper(context);
        // Only the current account's link at orgId is rescheduled. A link of anyone else, or none,
        // leaves the job as it is.
        PersistableBundle settings = helper.getSettings(orgId, SessionState.getCurrentAccountId());
        if (settings != null) {
            settings.putString(GoogleFitJobScheduler.KEY_SERVER_URL, webServiceUrl);
            // The saved Wi-Fi choice is kept when the job is scheduled again.
            helper.saveSettings(settings.getInt(GoogleFitJobScheduler.KEY_WIFI_ONLY) == 1, settings);
        }
    }

    /** With no token the next fetch of a type reads its whole time range. */
    public static String getInitialPageToken() {
        return "";
    }

    /** The page token kept for each type of the link (key), or the initial one. */
    public static Map<Integer, String> getPageTokens(String key, int[] types) {
        Map<Integer, String> tokens = new HashMap<>();
        for (int type : types) {
            // A type with no kept token gets the initial empty one, so it reads its whole time
            // range.
            tokens.put(type, AppPreferences.getString(GoogleFitDataWriter.pageTokenKey(key, type), getInitialPageToken()));
        }
        return tokens;
    }

    /** Whether this device has a link, whoever it is for. */
    public boolean hasExistingLink() {
        // Any pending sync job counts, even one for another account or organization.
        return jobScheduler.getPendingJob(SYNC_JOB_ID) != null;
    }

    public boolean isLinked() {
        return getSettings() != null;
    }

    public boolean isWifiOnly() {
        // isLinked is tested first, so a missing link gives false rather than reading absent
        // settings.
        return isLinked() && getSettings().getInt(GoogleFitJobScheduler.KEY_WIFI_ONLY) == 1;
    }

    public String getRefreshToken() {
        return isLinked() ? getSettings().getString(GoogleFitJobScheduler.KEY_REFRESH_TOKEN) : null;
    }

    public String getLinkedId() {
        return isLinked() ? getSettings().getString(GoogleFitJobScheduler.KEY_LINKED_ID) : null;
    }

    public int[] getDisabledTypes() {
        return isLinked() ? getSettings().getIntArray(GoogleFitJobScheduler.KEY_DISABLED_ROWS) : null;
    }

    /** Schedules the background sync with the settings, on Wi-Fi (unmetered networks) only if asked. */
    public void saveSettings(boolean wifiOnly, PersistableBundle settings) {
        // The same id replaces the pending job together with its extras and network rule. A
        // persisted job outlives a reboot, which needs the RECEIVE_BOOT_COMPLETED permission.
        jobScheduler.schedule(new JobInfo.Builder(SYNC_JOB_ID, new ComponentName(context, GoogleFitJobScheduler.class))
                .setRequiredNetworkType(wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(SYNC_INTERVAL)
                .setPersisted(true)
                .setExtras(settings)
                .build());
    }

    /** Ends the device's link: its sync is no longer scheduled. */
    public void clear() {
        // The page tokens kept in AppPreferences stay where they are.
        jobScheduler.cancel(SYNC_JOB_ID);
    }

    /** The signed-in user's link settings, or null. */
    private PersistableBundle getSettings() {
        return getSettings(CustomStrings.getOrgId(), SessionState.getCurrentAccountId());
    }

    /** A copy of the link's settings when the link is the account's at the organization, else null. */
    private PersistableBundle getSettings(String orgId, String accountId) {
        JobInfo job = jobScheduler.getPendingJob(SYNC_JOB_ID);
        PersistableBundle settings = job != null ? job.getExtras() : null;
        // A null orgId never matches, and accountId must not be null. The copy means a caller's
        // changes, such as initialize's, reach the job only through saveSettings.
        return settings != null && orgId != null && orgId.equals(settings.getString(GoogleFitJobScheduler.KEY_ORG_ID))
                && accountId.equals(settings.getString(GoogleFitJobScheduler.KEY_WPR_ID)) ? new PersistableBundle(settings) : null;
    }
}
