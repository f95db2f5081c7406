package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

/**
 * API for bridged Medications
 */
public interface IMedicationsBridgingComponentAPI extends IComponentAPI {
    /**
     * @return true if medications bridging is enabled in the app
     */
    boolean isMedicationsBridgingEnabled();

    /**
     * @return a new bridged medications fragment
     */
    Fragment createMedicationsBridgingFragment();

}
