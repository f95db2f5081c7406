package epic.mychart.android.library.utilities;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The expiry date of a branded build, from the branding setting Branding_Expiry_Date
 * ("yyyy-MM-dd"). An empty setting means the build does not expire.
 */
public final class BrandingExpiry {
    private BrandingExpiry() {}

    public static String getExpiryDate() {
        return MyChartManager.applicationContext.getString(R.string.Branding_Expiry_Date).trim();
    }

    public static boolean isExpirySet() {
        return !getExpiryDate().isEmpty();
    }
}
