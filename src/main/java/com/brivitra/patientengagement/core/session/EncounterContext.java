/*
 * Extends a patient context with one encounter that is fixed at construction. BedsideContext
 * builds on it, and ContextProvider matches bedside contexts by this encounter's identifier.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient context narrowed to one encounter.
 */
public class EncounterContext extends PatientContext {
    private final IPEEncounter encounter;

    public EncounterContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        super(organization, user, patient);
        this.encounter = encounter;
    }

    public IPEEncounter getEncounter() {
        return encounter;
    }
}
