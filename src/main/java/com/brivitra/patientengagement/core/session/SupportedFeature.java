package com.brivitra.patientengagement.core.session;

/**
 * Features an organization's server may support.
 */
public enum SupportedFeature {
    HOME_PAGE,
    EXPLORE_MORE_AUDITING,
    MARK_HMTOPIC_COMPLETE,
    PATIENT_ENTERED_FLOWSHEETS
}
