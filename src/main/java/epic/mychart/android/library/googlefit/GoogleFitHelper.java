package epic.mychart.android.library.googlefit;

import android.content.Context;

/**
 * Google Fit syncing for the signed-in organization.
 */
public class GoogleFitHelper {
    private static String orgId;
    private static String webServiceUrl;

    /**
     * Remembers which organization, at which web-service URL, readings are synced to.
     */
    public static void initialize(Context context, String orgId, String webServiceUrl) {
        GoogleFitHelper.orgId = orgId;
        GoogleFitHelper.webServiceUrl = webServiceUrl;
    }
}
