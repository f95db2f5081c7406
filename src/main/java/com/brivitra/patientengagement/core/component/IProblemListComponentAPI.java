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
     * @param GUID an authenticated PatientContext
     * @return if the PatientContext can access ProblemList
     */
    ComponentAccessResult checkProblemListAccess(PatientContext GUID);

    /**
     * Creates a ProblemList fragment.
     *
     * @param GUID                EncounterContext with authentication metadata
     * @param dataCatalogItemId   Identifier of the data catalog item
     * @return the created problemList fragment.
     */
    Fragment createProblemListFragment(EncounterContext GUID, String dataCatalogItemId);

    /**
     * Checks access to ProblemList for a given EncounterContext
     *
     * @param GUID an authenticated EncounterContext
     * @return if the EncounterContext can access ProblemList
     */
    ComponentAccessResult checkEncounterProblemListAccess(EncounterContext GUID);

    /**
     * Creates a ProblemDetail fragment.
     *
     * @param GUID                EncounterContext with authentication metadata
     * @param dataCatalogItemId   Identifier of the data catalog item
     * @return the created problemDetail fragment.
     */
    Fragment createProblemDetailFragment(EncounterContext GUID, String dataCatalogItemId);
}
