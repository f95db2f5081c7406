package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Interface Pattern for Health Summary Bridging
 */
public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {
    /**
     * A Context is the only input needed to build the health summary fragment.
     */
    Fragment createHealthSummaryFragment(Context context);
}
