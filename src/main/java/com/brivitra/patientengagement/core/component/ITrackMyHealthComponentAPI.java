package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * View API for Track My Health.
 */
public interface ITrackMyHealthComponentAPI extends IComponentAPI {
    /**
     * Creates a Track My Health intent.
     *
     * @param patientContext authenticated PatientContext for specifying valid patient
     * @param context the calling context
     *
     * @return the intent to launch Track My Health
     */
    Intent createTrackMyHealthIntent(PatientContext patientContext, Context context);

}
