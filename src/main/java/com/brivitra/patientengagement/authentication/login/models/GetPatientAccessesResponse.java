package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

/**
 * The answer of GetPatientAccesses (JSON): the patients the user is a proxy for.
 */
public class GetPatientAccessesResponse extends ArrayList<PatientAccess> {
}
