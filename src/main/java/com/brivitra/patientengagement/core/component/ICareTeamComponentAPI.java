package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Represents an interface for determining if the care team components are available and to create a fragment
 * to show a care team for the given patient and/or encounter.
 */
public interface ICareTeamComponentAPI extends IComponentAPI {

    /**
     * A method to evaluate the accessibility of the care team component for the given patient context
     * @return the access result of the care team feature for this patient.
     */
    ComponentAccessResult checkPatientAccess(PatientContext context);

    /**
     * Creates a patient level care team fragment that shows the active patient's care team.
     * @param context The patient context
     * @param previousFragmentTitle The name of the previous fragment that called this fragment
     */
    Fragment createPatientFragment(PatientContext context, String previousFragmentTitle);

    /**
     * A method to evaluate the accessibility of the care team component for the given encounter
     * context
     * @return the access result of the care team feature for this encounter.
     */
    ComponentAccessResult checkEncounterAccess(EncounterContext context);

    /**
     * Creates an encounter level care team fragment that shows the care team for only the active encounter.
     * @param context The encounter context
     * @param previousFragmentTitle The name of the previous fragment that called this fragment
     * @return A care team fragment that shows the care team for the given encounter.
     */
    Fragment createEncounterFragment(EncounterContext context, String previousFragmentTitle);

    /**
     * Creates an encounter level care team fragment that shows the care team for only the active encounter.
     * @param context The encounter context
     * @param previousFragmentTitle The name of the previous fragment that called this fragment
     * @param departmentName The name of the department the encounter is in.
     * @return A care team fragment that shows the care team for the given encounter.
     */
    Fragment createEncounterFragmentWithDetails(EncounterContext context, String previousFragmentTitle, String departmentName);
}
