package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for creating fragments for Share Everywhere
 */
public interface IShareEverywhereComponentAPI extends IComponentAPI {

    /**
     * Creates a Share Everywhere fragment.
     *
     * @param patientContext with authentication metadata
     * @return Fragment representing Share Everywhere
     */
    Fragment createShareEverywhereFragment(PatientContext patientContext);

    /**
     * Checks access to Share Everywhere.
     *
     * @param patientContext an authenticated PatientContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkShareEverywhereAccess(PatientContext patientContext);
}
