/*
 * Declares one accessor that returns a patient index as an int.
 */
package com.brivitra.patientengagement.core.session;

public interface IPEPatientIndex {
    int getPatientIndex();
}
