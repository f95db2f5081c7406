package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for launching bridged questionnaires. The patient's first name and MRN are passed as
 * separate strings beside the PatientContext rather than read from it.
 */
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {

    /**
     * Creates an intent to launch a questionnaire
     *
     * @param patientContext patient context
     * @param context       android context
     * @param firstName     patient's first name
     * @param mrn           patient's mrn
     * @param questionnaire questionnaire
     * @return questionnaire intent
     */
    public Intent createQuestionnaireIntent(PatientContext patientContext, Context context, String firstName, String mrn, String questionnaire);

}
