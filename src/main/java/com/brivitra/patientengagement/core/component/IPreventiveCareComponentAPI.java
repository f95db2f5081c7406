package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for creating views and fragments for MyChart Preventive Care
 */
public interface IPreventiveCareComponentAPI extends IComponentAPI {

    /**
     * @param patientContext patient context
     * @param context android context
     * @return a new MyChartWebViewFragment with Preventive Care
     */
    MyChartWebViewFragment createPreventiveCareWebFragment(PatientContext patientContext, Context context);

    /**
     * Checks access to Preventive Care.
     *
     * @param patientContext an authenticated PatientContext
     * @return result of check
     */
    ComponentAccessResult checkPreventiveCareAccess(PatientContext patientContext);

}
