package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * API for Questionnaires. There are three access checks with different scopes: one smart program
 * by name, all questionnaires for a patient, and those for one encounter. Visibility is checked
 * apart from access, so a component can be shown while access is still denied. Arguments are built
 * for viewing and for submitting, and the lists are raw ArrayLists whose element type is not
 * enforced.
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {


    /**
     * Checks access to a specific questionnaire by smart program name.
     *
     * @param patientContext    an authenticated patient context
     * @param smartName               smart program name
     * @return a ComponentAccessResult value
     */
    ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext, String smartName);

    /**
     * Checks access to encounter-specific questionnaires.
     *
     * @param encounterContext an authenticated EncounterContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkEncounterQuestionnaireAccess(EncounterContext encounterContext);

    /**
     * Builds arguments to pass to MyChartWebFragment.
     *
     * @param patientContext    an authenticated PatientContext
     * @param questionnaireList a list of questionnaires
     * @return a MyChartWebArgs object to display the questionnaire to the user.
     */
    MyChartWebArgs buildQuestionnaireArgs(PatientContext patientContext, ArrayList questionnaireList);

    /**
     * Builds arguments to submit a questionnaire
     *
     * @param patientContext  an authenticated PatientContext
     * @param questionnaireList a list of questionnaires
     * @return a MyChartWebArgs object to display the questionnaire to the user.
     */
    MyChartWebArgs buildQuestionnaireSubmitArgs(PatientContext patientContext, ArrayList questionnaireList);

    /**
     * Creates a questionnaire fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param context    android context
     * @param dataCatalogItemId the data catalog item id of this component
     * @return a questionnaire fragment
     */
    Fragment createQuestionnairesFragment(PatientContext patientContext, Context context, String dataCatalogItemId);

    /**
     * Creates a questionnaire list fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param context   android context
     * @return a questionnaire fragment
     */
    Fragment createQuestionnaireListFragment(PatientContext patientContext, Context context);


    /**
     * Checks access to Questionnaires.
     * @param patientContext PatientContext with authentication metadata
     * @return ComponentAccessResult with the result of the check.
     */

    ComponentAccessResult checkQuestionnairesAccess(PatientContext patientContext);

    /**
     * Creates an encounter-specific Questionnaire fragment.
     *
     * @param encounterContext  EncounterContext with authentication and encounter metadata
     * @param context           android context
     * @param dataCatalogItemId ID of the data catalog item currently being displayed
     * @return Fragment representing the encounter-specific questionnaire
     */
    Fragment createEncounterQuestionnaireFragment(EncounterContext encounterContext, Context context, String dataCatalogItemId);

    /**
     * Checks if questionnaires are visible.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return ComponentAccessResult representing whether the questionnaires component is visible or not.
     */
    ComponentAccessResult checkQuestionnaireVisibility(PatientContext patientContext);
}
