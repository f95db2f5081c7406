package com.brivitra.patientengagement.core.session;

public interface EncounterContext extends PatientContext {
    IPEEncounter getEncounter();
}
