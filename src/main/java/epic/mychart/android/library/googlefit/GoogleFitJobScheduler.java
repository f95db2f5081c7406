/*
 * Runs the periodic Google Fit sync: onStartJob reads the link's settings from the job's extras
 * and starts a GoogleFitSyncTask over the enabled types. The task's readings are sent to the
 * stored server URL. A successful upload stores each type's next page token, so the next run reads
 * only later changes. A DISCONNECTED answer cancels the job.
 */
package epic.mychart.android.library.googlefit;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CurrentUser;

/**
 * The background Google Fit sync: it reads the link's enabled types since the last sync and sends
 * them to the organization, with the link's settings (GoogleFitHelper) as the job's extras. The first
 * run after a link made in the app is skipped.
 */
public class GoogleFitJobScheduler extends JobService {
    private static final String PREFIX = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#";
    static final String KEY_SERVER_URL = PREFIX + "serverurl";
    static final String KEY_LINKED_ID = PREFIX + "linkedid";
    static final String KEY_REFRESH_TOKEN = PREFIX + "refreshtoken";
    static final String KEY_CLIENT_ID = PREFIX + "clientid";
    static final String KEY_CLIENT_SECRET = PREFIX + "clientsecret";
    static final String KEY_MAX_SYNC_DAYS = PREFIX + "maxsyncdays";
    static final String KEY_ENABLED_ROWS = PREFIX + "enabledrows";
    static final String KEY_DISABLED_ROWS = PREFIX + "disabledrows";
    /**
     * Stored as an int: 1 means Wi-Fi only, and any other value, absence (0) included, means any
     * network.
     */
    static final String KEY_WIFI_ONLY = PREFIX + "wifionly";
    /** The units of the types, "id:unit:id:unit". */
    static final String KEY_UNIT = PREFIX + "unit";
    static final String KEY_ORG_ID = PREFIX + "orgid";
    static final String KEY_WPR_ID = PREFIX + "wprid";
    static final String KEY_SKIP_INITIAL_SYNC = PREFIX + "skipinitialsync";

    @Override
    public boolean onStartJob(JobParameters params) {
        // The skip flag lives in AppPreferences, not in the extras, and is cleared by the first
        // run that sees it; returning false ends this run with no work pending.
        if (AppPreferences.getBoolean(KEY_SKIP_INITIAL_SYNC, false)) {
            AppPreferences.putBoolean(KEY_SKIP_INITIAL_SYNC, false);
            return false;
        }
        PersistableBundle extras = params.getExtras();
        String linkedId = extras.getString(KEY_LINKED_ID);
        boolean wifiOnly = extras.getInt(KEY_WIFI_ONLY) == 1;
        int[] enabledRows = extras.getIntArray(KEY_ENABLED_ROWS);
        // The task runs asynchronously and its callbacks call jobFinished, which is why onStartJob
        // returns true.
        new GoogleFitSyncTask(this, extras.getString(KEY_ORG_ID), linkedId, extras.getString(KEY_REFRESH_TOKEN),
                extras.getString(KEY_CLIENT_ID), extras.getString(KEY_CLIENT_SECRET), extras.getInt(KEY_MAX_SYNC_DAYS),
                enabledRows, parseUnits(extras.getString(KEY_UNIT)), null, new GoogleFitSyncTask.SyncCallback() {
            @Override
            public void notifyReadings(List readings, Map nextPageTokens) {
                String enabledTypes = Arrays.stream(enabledRows).mapToObj(type -> FlowsheetDataType.toDataType(type).name()).collect(Collectors.joining(", "));
                GoogleFitService.saveReadings(extras.getString(KEY_SERVER_URL), CurrentUser.getAccountId(), linkedId, readings,
                        wifiOnly, enabledTypes, false, result -> {
                    if (result == GoogleFitSyncResult.SUCCESS) {
                        // Page tokens are written only after SUCCESS, so a failed or timed-out
                        // upload keeps the old tokens and the next run reads the same range again.
                        for (Object type : nextPageTokens.keySet()) {
                            GoogleFitDataWriter.writeData(linkedId, (Integer) type, (String) nextPageTokens.get(type));
                        }
                    } else if (result == GoogleFitSyncResult.DISCONNECTED) {
                        // Cancelling the job ends the link on this device, because its settings
                        // live only in the job's extras.
                        new GoogleFitHelper(GoogleFitJobScheduler.this).clear();
                    }
                    jobFinished(params, false);
                });
            }

            @Override
            public void notifyFinished(boolean success) {
                jobFinished(params, false);
            }
        }).execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule a job stopped before it finished.
        return true;
    }

    /**
     * Example: "5:kg:7:bpm" gives {5=kg, 7=bpm}. A trailing id with no unit is dropped by the i +
     * 1 bound, and null or empty text gives an empty map.
     */
    private static Map<Integer, String> parseUnits(String units) {
        Map<Integer, String> unitsByType = new HashMap<>();
        String[] parts = units == null || units.isEmpty() ? new String[0] : units.split(":");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            unitsByType.put(Integer.parseInt(parts[i]), parts[i + 1]);
        }
        return unitsByType;
    }
}
