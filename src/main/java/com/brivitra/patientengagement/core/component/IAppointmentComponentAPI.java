package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Both intent builders take the title of the previous fragment, used for back-navigation labeling.
 */
public interface IAppointmentComponentAPI extends IComponentAPI {

    /**
     * Allows implementers of this interface to be associated with an object from implementation.
     */
    interface IAppointmentProvider {}

    /**
     * @return obtain an intent to the Appointment page
     */
    Intent createAppointmentIntent(final PatientContext patient, Context context, final String previousFragmentTitle);

    /**
     * @return an intent to the Appointment page
     */
    Intent createAppointmentIntentWithDetails(PatientContext patient, Context context, String previousFragmentTitle, String identifiers);
}
