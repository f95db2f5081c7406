package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

/**
 * One Explore More suggestion; its identifier is the encrypted id that audits name it by.
 */
public class ExploreMoreItem {
    @SerializedName("Identifier")
    private String _identifier;

    /**
     * Null when the response leaves it out.
     */
    public String getIdentifier() {
        return _identifier;
    }
}
