package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The medications list for the current patient.
 */
public class MedicationsFragmentHelper {
    /**
     * The portal's medications page; null when nobody is signed in.
     */
    public static Fragment createFragment() {
        // No context or parameters are given here. The page has no button, unlike the encounter
        // page, which has a close button.
        return ComponentActivity.createWebFragment(null, DeepLinkFeatureIdentifier.MEDICATIONS.getFeatureString(), null,
                new MedicationsFragmentManager(), MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
