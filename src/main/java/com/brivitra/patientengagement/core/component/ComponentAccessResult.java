package com.brivitra.patientengagement.core.component;

/**
 * Result of a component's access check.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    NOT_AUTHENTICATED,
    /**
     * The catch-all when none of the named reasons applies.
     */
    UNKNOWN_ERROR
}
