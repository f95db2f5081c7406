package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The signed-in patient's health summary on the portal's snapshot page. It is created without
 * arguments, so it makes its own; with nobody signed in it has none and shows nothing.
 */
public class HealthSummaryFragment extends MyChartWebViewFragment {
    public HealthSummaryFragment() {
        // The web fragment is built only for its arguments and is then discarded. It is null when
        // nobody is signed in.
        MyChartWebViewFragment page = ComponentActivity.createWebFragment(null, DeepLinkFeatureIdentifier.HEALTH_SUMMARY.getFeatureString(),
                null, null, ButtonStyle.NONE);
        if (page != null) {
            // Without a session no arguments are set, and the page shows nothing.
            setArguments(page.getArguments());
        }
    }
}
