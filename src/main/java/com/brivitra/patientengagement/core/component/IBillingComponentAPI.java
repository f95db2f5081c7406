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
     * @return the access result associated with the provided patient to the billing component.
     */
    ComponentAccessResult getBillingAccess( PatientContext context);

    /**
     * @return the access result of the billing component for the patient.
     */
    ComponentAccessResult getBillingPatientAccess( PatientContext patientContext);

    /**
     * @return Bundle containing relevant arguments for the billing component, such as patient and attribute data.
     */
    Bundle createBillingBundle(Context context, String status, final PatientContext patient, List attributes);

    /**
     * @return Bundle containing relevant arguments for the billing component, such as attribute data and status information.
     */
    Bundle createBillingBundle( Context context,  String status,  List attributes);

    /**
     * @return the PatientContext specific billing fragment.
     */
    MyChartWebViewFragment createBillingWebFragmentForPatient( Context context,  PatientContext patientContext);

    /**
     * @return the billing fragment.
     */
    MyChartWebViewFragment createBillingWebFragment( Context context);

    /**
     * @return the patient specific billing fragment.
     */
    MyChartWebViewFragment createBillingPatientFragment(Context context, final PatientContext patientContext);

    /**
     * @return the billing fragment.
     */
    MyChartWebViewFragment createBillingFragment(Context context);
}
