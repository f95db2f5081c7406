package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for Medications, split into encounter-scoped checks and fragments and one patient-wide
 * access check. Callers should run the matching check before creating the fragment, because the
 * fragment factory takes only the encounter and item id and is not shown checking access itself.
 */
public interface IMedicationsComponentAPI extends IComponentAPI {
    /**
     * Checks access to Medications for a specific encounter.
     *
     * @param encounterContext EncounterContext with authentication and encounter metadata
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkEncounterMedicationsAccess(EncounterContext encounterContext);

    /**
     * Creates a Medications fragment for the encounter
     *
     * @param encounterContext context for the specific encounter
     * @param dataCatalogItemId id for the data catalog item for medications
     * @return Created medications fragment
     */
    Fragment createMedicationsFragment(EncounterContext encounterContext, String dataCatalogItemId);

    /**
     * Checks access to medications.
     * @param patientContext context of the patient
     * @return ComponentAccessResult with the result of the check.
     */
    ComponentAccessResult checkMedicationsAccess(PatientContext patientContext);

}
