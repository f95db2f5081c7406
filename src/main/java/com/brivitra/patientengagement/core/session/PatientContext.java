package com.brivitra.patientengagement.core.session;

public interface PatientContext extends UserContext {
    IPEPatient getPatient();
}
