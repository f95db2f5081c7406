package epic.mychart.android.library.googlefit;

/**
 * The current patient's Google Fit link; cleared when the patient changes.
 */
public class GoogleFitInfo {
    private static GoogleFitInfo currentInfo;

    public static void setCurrentInfo(GoogleFitInfo info) {
        currentInfo = info;
    }
}
