package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.utilities.AppPreferences;

/**
 * Keeps, for each link and type, the Fitness page token the next sync reads the changes from.
 */
public final class GoogleFitDataWriter {
    private GoogleFitDataWriter() {}

    public static void writeData(String linkedId, int type, String pageToken) {
        // A newer token replaces the earlier one for the same link and type.
        AppPreferences.putString(pageTokenKey(linkedId, type), pageToken);
    }

    static String pageTokenKey(String linkedId, int type) {
        // For link "L1" and type 5, the key ends in "#pagetokenL1#5".
        return "epic.mychart.android.library.googlefit.GoogleFitDataWriter#pagetoken" + linkedId + "#" + type;
    }
}
