package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for launching bridged questionnaires: the questionnaire is named by its link, and its title
 * is shown on the screen.
 */
public interface IQuestionnairesBridgingComponentAPI extends IComponentAPI {

    /**
     * Creates an intent to launch a questionnaire
     *
     * @param patientContext      patient context
     * @param context             android context
     * @param questionnaireTitle  the screen's title
     * @param linkToQuestionnaire the questionnaire's link
     * @param actionSourceType    the action source type passed on to the page
     * @return questionnaire intent, or null without a patient and organization
     */
    public Intent createQuestionnaireIntent(PatientContext patientContext, Context context, String questionnaireTitle, String linkToQuestionnaire, String actionSourceType);

}
