/*
 * Answers whether a patient or encounter may see medications, and builds the encounter's
 * medications web page. Access needs a context that has both a patient and an organization, and a
 * patient with the MEDICATIONS security point. The page fragment is driven by
 * MedicationsFragmentManager.
 */
package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The medications component: the portal's medications page, for a patient with the MEDICATIONS
 * security point.
 */
public class MedicationsComponentAPI implements IMedicationsComponentAPI {
    @Override
    public ComponentAccessResult checkEncounterMedicationsAccess(EncounterContext encounterContext) {
        // An EncounterContext is passed as a PatientContext, so encounter access follows exactly
        // the same patient rules.
        return checkMedicationsAccess(encounterContext);
    }

    /** The encounter's medications page, opened over another screen (it has a close button). */
    @Override
    public Fragment createMedicationsFragment(EncounterContext encounterContext, String dataCatalogItemId) {
        // The parameter list stays empty when no data catalog item is given, so only a non-null id
        // is sent to the page.
        List<Parameter> parameters = new ArrayList<>();
        if (dataCatalogItemId != null) {
            parameters.add(new Parameter("dataCatalogItemId", dataCatalogItemId));
        }
        // The encounter context fills all three context arguments, and the feature string picks
        // the medications page.
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext,
                DeepLinkFeatureIdentifier.MEDICATIONS.getFeatureString(), parameters);
        return MyChartWebViewFragment.createWebFragment(args, new MedicationsFragmentManager(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult checkMedicationsAccess(PatientContext patientContext) {
        // The checks short-circuit in order, so getPatient is never called on a null context. A
        // missing patient or organization counts as not signed in.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // For example, a signed-in patient without MEDICATIONS gets MISSING_SECURITY rather than
        // NOT_AUTHENTICATED.
        return patientContext.getPatient().hasSecurityPoint("MEDICATIONS") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }
}
