package com.brivitra.patientengagement.core.session;

public interface IPEEncounter {
    String getIdentifier();
}
