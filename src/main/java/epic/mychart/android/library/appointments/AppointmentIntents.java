package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The screens of past visits, on the portal's visit summary pages. Each is null when nobody is
 * signed in.
 */
public final class AppointmentIntents {
    /**
     * No instances; only the static factories are used.
     */
    private AppointmentIntents() {}

    /** A visit from another organization's record (DXR), by its reference. */
    public static Intent createDxrIntent(Context context, String referenceId, String orgId) {
        // DXR visits are found by referenceId, not by CSN, and always use PAST_APPOINTMENT2.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.PAST_APPOINTMENT2.getFeatureString(), null,
                new Parameter("referenceId", referenceId), new Parameter("orgId", orgId));
    }

    /** The mobile-optimized after-visit summary; a past admission's notes first when only notes are shared. */
    public static Intent createMobileOptimizedIntent(Context context, OrganizationInfo organization, String csn, boolean isPastAdmission,
                                                     boolean isClinicalInformationAvailable, boolean isNotesOnly, String title) {
        // Two flags choose one of four pages. For example, an admission with notes only gives
        // PAST_ADMISSION_NOTES, and neither flag gives PAST_APPOINTMENT.
        DeepLinkFeatureIdentifier feature = isPastAdmission
                ? (isNotesOnly ? DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES : DeepLinkFeatureIdentifier.PAST_ADMISSION)
                : (isNotesOnly ? DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES : DeepLinkFeatureIdentifier.PAST_APPOINTMENT);
        // orgId is sent only for an external organization, and clinicalInfo is "1" when set and
        // null otherwise.
        return ComponentActivity.createWebIntent(context, feature.getFeatureString(), title, new Parameter("csn", csn),
                new Parameter("orgId", organization.isExternal() ? organization.getOrganizationID() : null),
                new Parameter("clinicalInfo", isClinicalInformationAvailable ? "1" : null));
    }

    /** The visit's summary (an admission's), as a PDF snapshot unless the mobile-optimized one is shown. */
    public static Intent createPastVisitIntent(Context context, OrganizationInfo organization, String csn, boolean isPdf, boolean isPastAdmission) {
        // A visit that is not an admission uses PAST_APPOINTMENT2 here, not PAST_APPOINTMENT as in
        // the mobile-optimized intent.
        DeepLinkFeatureIdentifier feature = isPastAdmission ? DeepLinkFeatureIdentifier.PAST_ADMISSION : DeepLinkFeatureIdentifier.PAST_APPOINTMENT2;
        return ComponentActivity.createWebIntent(context, feature.getFeatureString(), null, new Parameter("csn", csn),
                new Parameter("orgId", organization.isExternal() ? organization.getOrganizationID() : null),
                new Parameter("pdf", isPdf ? "1" : null));
    }
}
