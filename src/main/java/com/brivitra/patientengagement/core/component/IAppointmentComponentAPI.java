package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Intents for an appointment, named by its contact serial number (CSN). Both return null when the
 * patient lacks access.
 */
public interface IAppointmentComponentAPI extends IComponentAPI {

    /**
     * Allows implementers of this interface to be associated with an object from implementation.
     */
    interface IAppointmentProvider {}

    /**
     * @return an intent that opens the on-demand video visit of the appointment
     */
    Intent createOnDemandVideoVisitIntent(final PatientContext patient, Context context, final String appointmentCsn);

    /**
     * @return an intent to the Appointment page of the appointment at the organization with the given id
     */
    Intent createAppointmentIntentWithDetails(PatientContext patient, Context context, String appointmentCsn, String orgId);
}
