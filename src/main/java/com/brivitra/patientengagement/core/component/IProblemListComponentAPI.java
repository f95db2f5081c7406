package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for ProblemList. Access is checked either for the patient or for an encounter, but both
 * fragment factories need an EncounterContext. A patient-level check alone therefore does not show
 * that a fragment can be built.
 */
public interface IProblemListComponentAPI extends IComponentAPI {

    /**
     * Checks access to ProblemList for a given PatientContext
     *
     * @param patientContext an authenticated PatientContext
     * @return if the PatientContext can access ProblemList
     */
    ComponentAccessResult checkProblemListAccess(PatientContext patientContext);

    /**
     * Creates a ProblemList fragment.
     *
     * @param encounterContext    EncounterContext with authentication metadata
     * @param dataCatalogItemId   Identifier of the data catalog item
     * @return the created problemList fragment.
     */
    Fragment createProblemListFragment(EncounterContext encounterContext, String dataCatalogItemId);

    /**
     * Checks access to ProblemList for a given EncounterContext
     *
     * @param encounterContext an authenticated EncounterContext
     * @return if the EncounterContext can access ProblemList
     */
    ComponentAccessResult checkEncounterProblemListAccess(EncounterContext encounterContext);

    /**
     * Creates a ProblemDetail fragment.
     *
     * @param encounterContext    EncounterContext with authentication metadata
     * @param dataCatalogItemId   Identifier of the data catalog item
     * @return the created problemDetail fragment.
     */
    Fragment createProblemDetailFragment(EncounterContext encounterContext, String dataCatalogItemId);
}
