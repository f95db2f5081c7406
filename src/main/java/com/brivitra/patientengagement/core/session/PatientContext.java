package com.brivitra.patientengagement.core.session;

/**
 * A user acting for one patient (the user's own record or a proxy patient).
 */
public class PatientContext extends UserContext {
    private final IPEPatient patient;

    public PatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        super(organization, user);
        // May be null; ContextProvider.getPatients leaves such contexts out of the patient list.
        this.patient = patient;
    }

    public IPEPatient getPatient() {
        return patient;
    }
}
