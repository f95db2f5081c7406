package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Represents an interface for creating a continuing care fragment from an encounter context
 */
public interface IContinuingCareComponentAPI extends IComponentAPI {
    /**
     * A method to evaluate the accessibility of the Continuing component for the given encounter context
     * @return (ComponentAccessResult) A component access result enum indicating whether or not
     *  to display the continuing care component for the active encounter
     */
    ComponentAccessResult getContinuingCareEncounterAccess(EncounterContext context);

    /**
     * Creates a continuing care fragment that shows the continuing care features for user.
     * @param context The encounter context
     * @param url The URL to use to load in a web views
     * @return Continuing care fragment for the user.
     */
    Fragment createContinuingCareFragment(EncounterContext context, Context c, String url);

    /**
     * A method to evaluate the accessibility of the Continuing component for the given patient context
     * @return (ComponentAccessResult) A component access result enum indicating whether or not
     *  to display the continuing care component for the active patient
     */
    ComponentAccessResult getContinuingCarePatientAccess(PatientContext context);
}
