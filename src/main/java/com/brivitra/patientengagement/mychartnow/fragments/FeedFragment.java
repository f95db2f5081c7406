package com.brivitra.patientengagement.mychartnow.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The patient's MyChart Now feed, on the portal's MyChart Now page.
 */
public class FeedFragment {
    public static Fragment getInstance(PatientContext context) {
        // Same page as ActivitiesFragment.
        return ActivityDetailFragment.getInstance(context);
    }
}
