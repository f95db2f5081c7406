package epic.mychart.android.library.appointments;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.HashMap;

/**
 * The eCheck-In link's parameters for an appointment.
 */
public final class ECheckInParameters {
    private ECheckInParameters() {}

    /**
     * The appointment's contact serial number; an external organization's appointment names its
     * organization, and e-visits and admissions say so.
     */
    public static HashMap<String, String> build(String csn, boolean isCsnEncrypted, OrganizationInfo organization, boolean isEVisit, boolean isAdmission) {
        // A null organization counts as internal, so no organization ID is sent.
        boolean isExternal = organization != null && organization.isExternal();
        HashMap<String, String> params = AppointmentDeepLinkUtil.createECheckInParameters(csn, isCsnEncrypted,
                isExternal ? organization.getOrganizationID() : null, false, isExternal);
        // The flags are added only when true; false leaves the key out instead of sending "false".
        if (isEVisit) {
            params.put("isEVisit", "true");
        }
        if (isAdmission) {
            params.put("isAdmission", "true");
        }
        return params;
    }
}
