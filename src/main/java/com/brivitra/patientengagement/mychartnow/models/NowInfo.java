package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * A patient's current MyChart Now context: the encounter the patient is in now, if any.
 */
public class NowInfo {
    @SerializedName("Encounter")
    private NowEncounter _encounter;

    /**
     * Null when the response has no Encounter.
     */
    public NowEncounter getEncounter() {
        return _encounter;
    }
}
