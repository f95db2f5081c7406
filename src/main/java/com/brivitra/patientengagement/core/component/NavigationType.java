package com.brivitra.patientengagement.core.component;

/**
 * How a host shows a fragment that a component hands it.
 */
public enum NavigationType {
    REPLACEMENT,
    ALERT,
    NEW_WORKFLOW
}
