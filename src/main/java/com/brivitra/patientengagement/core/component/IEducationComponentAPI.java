package com.brivitra.patientengagement.core.component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface Pattern For Education Component.
 */
public interface IEducationComponentAPI extends IComponentAPI {

    /**
     * @return the access result of the education component for the specified patient.
     */
    ComponentAccessResult getEducationAccess(PatientContext patient);

    /**
     * Returns whether the component should be shown based on the patient and the org.
     *
     * @param patient The patient to evaluate security points for
     * @return the access result of the education component for the given patient
     */
    ComponentAccessResult getEducationPatientAccess(PatientContext patient);

    /**
     * Returns whether the component should be shown based on the encounter and the org.
     *
     * @param encounter The encounter to evaluate security points for
     * @return the access result of the education component for the given encounter
     */
    ComponentAccessResult getEducationEncounterAccess(EncounterContext encounter);

    /**
     * This method should be used to create the Arguments Bundle that can be used to load web fragment of the education component.
     *
     * @return Bundle that can be used to create An Education Fragment.
     */
    Bundle createEducationArgs(PatientContext patientContext, String anchor);

    /**
     * This method should be used to create An Education Fragment that uses MyChartWebViewFragment to show the education
     *
     * @return Fragment of the education component
     */
    Fragment createPatientEducationFragment(PatientContext context, String anchor);

    /**
     * This method should be used to create An Education Fragment that uses MyChartWebViewFragment to show the education
     *
     * @param anchor  Anchor key within the education web page to navigate to.
     * @return Fragment of the education component
     */
    Fragment createEncounterEducationFragment(EncounterContext context, String anchor, Boolean useEpicTheme);

    /**
     * This method should be used to create An Education Fragment that uses MyChartWebViewFragment to show the education
     *
     * @return Fragment of the education component
     */
    MyChartWebViewFragment createEducationWebFragment(PatientContext patientContext, String headerString, String artId, String footerLink,
                                                      String footerText, boolean showButtons, MyChartWebViewFragment.ButtonStyle buttonStyle, String placeholdersString);
}
