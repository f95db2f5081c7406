package com.brivitra.patientengagement.core.component;

/**
 * How a host shows a fragment that a component hands it.
 */
public enum NavigationType {
    /** On top of the current one, which back shows again. */
    DRILLDOWN,
    /**
     * Of these types, only DRILLDOWN is documented to keep the current fragment for back.
     */
    REPLACEMENT,
    ALERT,
    NEW_WORKFLOW
}
