package epic.mychart.android.library.googlefit;

/**
 * The organization's answer to readings sent from Google Fit.
 */
public enum GoogleFitSyncResult {
    SUCCESS,
    /** The link was removed (from another device), so nothing more is taken from it. */
    DISCONNECTED,
    TIMEOUT,
    FAILED;

    /** The server's status ("Success", "Disconnected"); anything else is FAILED. */
    static GoogleFitSyncResult fromStatus(String status) {
        for (GoogleFitSyncResult result : values()) {
            // Matching trims the status and ignores case, so " success " gives SUCCESS and
            // "timeout" gives TIMEOUT. A null status compares as "" and so gives FAILED.
            if (result.name().equalsIgnoreCase(status == null ? "" : status.trim())) {
                return result;
            }
        }
        return FAILED;
    }
}
