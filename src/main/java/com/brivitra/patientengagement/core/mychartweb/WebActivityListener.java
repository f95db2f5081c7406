package com.brivitra.patientengagement.core.mychartweb;

/**
 * What a page shown in a host's popup can ask of that popup.
 */
public interface WebActivityListener {
    /**
     * From the JavaScript bridge these arrive on the main thread.
     */
    void onPopupRetry();

    void onPopupDismiss();
}
