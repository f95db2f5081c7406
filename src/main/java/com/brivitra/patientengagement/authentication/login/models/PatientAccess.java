package com.brivitra.patientengagement.authentication.login.models;

/**
 * A patient a user may act for.
 */
public class PatientAccess {
}
