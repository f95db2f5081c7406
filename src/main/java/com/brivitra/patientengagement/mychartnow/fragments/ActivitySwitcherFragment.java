/*
 * Wraps the MyChart Now page for one feature type as an encounter switcher entry. newInstance
 * turns the type into its activity descriptor and builds the page once. The entry then reports the
 * Encounter context and returns that page.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

/**
 * The MyChart Now page of one activity in an encounter, scoped to the encounter.
 */
public class ActivitySwitcherFragment implements IMyChartNowComponentAPI.IMyChartNowSwitcher {
    /**
     * Built once in newInstance, this same instance is returned by every getFragment call.
     */
    private final Fragment fragment;

    private ActivitySwitcherFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ActivitySwitcherFragment newInstance(EncounterContext context, MyChartNowFeatureType featureType) {
        // A null feature type gives a null descriptor, so no activity parameter is added. For
        // example, Messages gives "WB_MESSAGES".
        return new ActivitySwitcherFragment(ActivityDetailFragment.newInstance(context,
                MyChartNowFeatureType.getFeatureActivityDescriptor(featureType), false));
    }

    @Override
    public IMyChartNowComponentAPI.MyChartNowSwitcherContext getSwitcherContext() {
        return IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
