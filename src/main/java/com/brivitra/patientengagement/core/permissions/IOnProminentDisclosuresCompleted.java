/*
 * Callback for the outcome of prominent disclosures: accepted or declined.
 */
package com.brivitra.patientengagement.core.permissions;

public interface IOnProminentDisclosuresCompleted {
    void onAccepted();

    void onDeclined();
}
