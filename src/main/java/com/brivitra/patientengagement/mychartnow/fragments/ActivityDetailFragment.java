/*
 * Opens the portal's MyChart Now home feature in a web fragment for a patient. It adds an activity
 * parameter when an activity is named, and the encounter when the context is an encounter context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient's MyChart Now page (the portal's), at an activity and in an encounter when given.
 */
public class ActivityDetailFragment {
    public static Fragment getInstance(PatientContext context) {
        // With no activity and not pushed, the page opens at its start without a close button.
        return newInstance(context, null, false);
    }

    /** pushed: opened over another screen, so it has a close button. */
    public static Fragment newInstance(PatientContext context, String activity, boolean pushed) {
        List<Parameter> parameters = new ArrayList<>();
        // A null activity adds no parameter, so the page is not narrowed to any activity.
        if (activity != null) {
            parameters.add(new Parameter("activity", activity));
        }
        // Any other patient context gives a null encounter, so the page is not tied to one.
        EncounterContext encounterContext = context instanceof EncounterContext ? (EncounterContext) context : null;
        // The same context is passed twice, ahead of the encounter, since a patient context also
        // serves here as the user context.
        MyChartWebArgs args = new MyChartWebArgs(context, context, encounterContext, DeepLinkFeatureIdentifier.MYCHART_NOW_HOME.getFeatureString(), parameters);
        // When pushed, the CLOSE button style is used; otherwise NONE.
        return MyChartWebViewFragment.createWebFragment(args, null, null,
                pushed ? MyChartWebViewFragment.ButtonStyle.CLOSE : MyChartWebViewFragment.ButtonStyle.NONE);
    }
}
