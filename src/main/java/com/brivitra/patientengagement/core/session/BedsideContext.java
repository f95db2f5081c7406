package com.brivitra.patientengagement.core.session;

/**
 * A patient context at one of the patient's current (MyChart Now) encounters, which
 * ContextProvider.registerEncounters made known.
 */
public class BedsideContext extends EncounterContext {
    /**
     * ContextProvider.registerEncounters keeps one of these per encounter identifier, so look them
     * up there.
     */
    public BedsideContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        super(organization, user, patient, encounter);
    }
}
