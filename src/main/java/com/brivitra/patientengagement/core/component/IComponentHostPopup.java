package com.brivitra.patientengagement.core.component;

/**
 * A host that shows its component in a popup, which the component can ask to retry or to close.
 */
public interface IComponentHostPopup extends IComponentHost {
    /**
     * Both calls come from the component shown in the popup, not from the host.
     */
    void retryPopup();

    void dismissPopup();
}
