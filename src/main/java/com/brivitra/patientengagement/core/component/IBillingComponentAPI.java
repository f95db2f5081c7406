package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * Interface Pattern For Billing Component
 */
public interface IBillingComponentAPI extends IComponentAPI {
    /**
     * @return the access result of the patient estimates page for the provided patient.
     */
    ComponentAccessResult getPatientEstimatesAccess( PatientContext context);

    /**
     * @return the access result of the billing accounts page for the patient.
     */
    ComponentAccessResult getBillingAccountsAccess( PatientContext patientContext);

    /**
     * @return Bundle containing relevant arguments for the billing component, such as patient and attribute data.
     */
    Bundle createBillingBundle(Context context, String status, final PatientContext patient, List attributes);

    /**
     * @return Bundle containing relevant arguments for the billing component, such as attribute data and status information.
     */
    Bundle createBillingBundle( Context context,  String status,  List attributes);

    /**
     * @return the billing accounts page for the given patient.
     */
    MyChartWebViewFragment createBillingAccountsFragment( Context context,  PatientContext patientContext);

    /**
     * @return the patient estimates page for the session's patient.
     */
    MyChartWebViewFragment createPatientEstimatesFragment( Context context);

    /**
     * @return the patient estimates page for the given patient.
     */
    MyChartWebViewFragment createPatientEstimatesFragment(Context context, final PatientContext patientContext);

    /**
     * @return the billing accounts page for the session's patient.
     */
    MyChartWebViewFragment createBillingAccountsFragment(Context context);
}
