package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionState;

/**
 * An upcoming appointment on the portal's visit details page.
 */
public class FutureAppointmentFragment {
    /** The current patient may see appointment details (APPTDETAILS). */
    public static boolean isAvailable() {
        return SessionState.hasCurrentPatientAccess("APPTDETAILS");
    }

    /**
     * The appointment (its CSN) of the given organization; null when nobody is signed in. Callers
     * pass false for the flag and no titles.
     */
    public static Intent createFragment(Context context, String linkToAppointment, boolean flag, OrganizationInfo orgInfo,
                                        String previousFragmentTitle, String title) {
        // A null orgInfo gives the orgId parameter a null value; title may be null too.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.getFeatureString(), title,
                new Parameter("csn", linkToAppointment), new Parameter("orgId", orgInfo != null ? orgInfo.getOrganizationID() : null));
    }

    /** The appointment's details; an appointment of another organization names it. */
    public static Intent createIntentForAppointment(Context context, Appointment appointment) {
        OrganizationInfo organization = appointment.getOrganizationInfo();
        // The appointment must have organization info; only an external organization is passed on,
        // so an internal appointment's link has a null orgId.
        return createFragment(context, appointment.getContactSerialNumber(), false, organization.isExternal() ? organization : null, null, null);
    }

    /** The details of the appointment with this CSN, such as one just scheduled. */
    public static Intent createIntentForCsn(Context context, String csn, boolean flag, OrganizationInfo orgInfo, String previousFragmentTitle,
                                            JustScheduledDetails justScheduledDetails) {
        // The link carries no title for the page.
        return createFragment(context, csn, flag, orgInfo, previousFragmentTitle, null);
    }
}
