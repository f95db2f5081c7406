package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.annotations.SerializedName;

/**
 * A MyChart Now feature of an encounter: its activity and the page it opens.
 */
public class Feature {
    @SerializedName("Activity")
    private String _activity;
    @SerializedName("Url")
    private String _url;

    /** Null for an activity this app does not know. */
    public MyChartNowFeatureType getFeatureType() {
        // A missing activity also gives null.
        return MyChartNowFeatureType.enumFromActivity(_activity);
    }

    /** The feature's page; a relative URL is under the patient's organization. */
    public String getUrl(Context context, PatientContext patientContext) {
        // Anything containing "://" counts as absolute and is returned as is, and null stays null.
        if (_url == null || _url.contains("://")) {
            return _url;
        }
        // A relative URL is appended directly, so its leading slash has to match the organization
        // URL.
        return patientContext.getOrganization().getUrl() + _url;
    }
}
