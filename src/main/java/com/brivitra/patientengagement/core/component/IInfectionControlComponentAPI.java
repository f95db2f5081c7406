package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for creating views and fragments for Infection Control
 */
public interface IInfectionControlComponentAPI extends IComponentAPI {

    /**
     * Checks if infection control is visible.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkInfectionControlVisibility(PatientContext patientContext);

    /**
     * Checks access to infection control.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkInfectionControlAccess(PatientContext patientContext);

    /**
     * Creates an infection control fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param identifier    identifier of the infection control form
     * @return Fragment     representing infection control
     */
    Fragment createInfectionControlFragment(PatientContext patientContext, String identifier);

    /**
     * Creates an infection control fragment for the patient.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return Fragment representing infection control
     */
    Fragment createPatientInfectionControlFragment(PatientContext patientContext);

    /**
     * Creates an infection control view hosted by a fragment.
     *
     * @param context - android Context for inflating and creating views
     * @param fragment - fragment hosting the view
     * @param parentOrg - parent organization of infection control
     * @param theme - theme to use for coloring
     * @param liveModel - LiveModel to subscribe to updates
     * @return View representing infection control
     */
    View createInfectionControlView(Context context, Fragment fragment, IAuthenticationComponentAPI.IPhonebookEntry parentOrg, IPETheme theme, LiveModel liveModel);

    /**
     * @see #createInfectionControlView(Context, Fragment, IAuthenticationComponentAPI.IPhonebookEntry, IPETheme, LiveModel)
     * <p>
     * @param context - android Context for inflating and creating views
     * @param activity - activity for fragment creation
     * @param parentOrg - parent organization of infection control
     * @param theme - theme to use for coloring
     * @param liveModel - LiveModel to subscribe to updates
     * @return View representing infection control
     */
    View createInfectionControlActivityView(Context context, FragmentActivity activity, IAuthenticationComponentAPI.IPhonebookEntry parentOrg, IPETheme theme, LiveModel liveModel);

}
