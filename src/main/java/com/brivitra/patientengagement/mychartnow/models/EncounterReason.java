package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * A reason for a MyChart Now encounter.
 */
public class EncounterReason {
    @SerializedName("Name")
    private String _name;

    /**
     * Null when the response leaves it out.
     */
    public String getName() {
        return _name;
    }
}
