package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The choice of organization before login.
 */
public class PreferredProvidersActivity {
    /**
     * A branded build is built for one organization, so there is nothing to choose.
     */
    public static boolean shouldHideOrgSelection() {
        return MyChartManager.isBrandedApp();
    }
}
