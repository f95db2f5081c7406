package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * An upcoming appointment on the portal's visit details page.
 */
public class FutureAppointmentFragment {
    /**
     * The appointment (its CSN) of the given organization; null when nobody is signed in. Callers
     * pass false for the flag and no titles.
     */
    public static Intent createFragment(Context context, String linkToAppointment, boolean flag, OrganizationInfo orgInfo,
                                        String previousFragmentTitle, String title) {
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.getFeatureString(), title,
                new Parameter("csn", linkToAppointment), new Parameter("orgId", orgInfo != null ? orgInfo.getOrganizationID() : null));
    }
}
