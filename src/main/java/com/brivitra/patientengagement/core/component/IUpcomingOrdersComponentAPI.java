package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for Upcoming Orders. Check access with the authenticated PatientContext before building the
 * web fragment, which takes that same context along with an Android Context.
 */
public interface IUpcomingOrdersComponentAPI extends IComponentAPI {
    /**
     * Checks access to Upcoming Orders
     *
     * @param patientContext
     * The authenticated {@link PatientContext}.
     * @return {@link ComponentAccessResult}
     */
    ComponentAccessResult checkUpcomingOrdersAccess(PatientContext patientContext);

    /**
     * Creates the webview fragment for Upcoming Orders
     * @param patientContext
     * The patient context.
     * @param context
     * The android {@link Context}.
     * @return a new {@link MyChartWebViewFragment} for Upcoming Orders
     */
    MyChartWebViewFragment createUpcomingOrdersWebFragment(PatientContext patientContext, Context context);
}
