package com.brivitra.patientengagement.mychartnow.models;

import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The encounter a patient is in now, with its MyChart Now features and the reasons for it.
 */
public class NowEncounter implements IPEEncounter {
    /**
     * The three fields are filled by Gson from these JSON names, so renaming a field here does not
     * change the wire format.
     */
    @SerializedName("CSN")
    private String _csn;
    @SerializedName("Features")
    private ArrayList<Feature> _features;
    @SerializedName("Reasons")
    private ArrayList<EncounterReason> _reasons;

    /** The encounter's CSN. */
    @Override
    public String getIdentifier() {
        return _csn;
    }

    /**
     * Null when the server sends no Features. Unlike getReasons, no empty list stands in for it.
     */
    public ArrayList<Feature> getFeatures() {
        return _features;
    }

    public ArrayList<EncounterReason> getReasons() {
        // An absent Reasons field gives a new empty list each call, so callers can iterate without
        // a null check.
        return _reasons != null ? _reasons : new ArrayList<>();
    }
}
