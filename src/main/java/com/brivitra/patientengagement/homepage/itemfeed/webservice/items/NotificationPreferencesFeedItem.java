package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A feed item asking the user to confirm where notifications go.
 */
public class NotificationPreferencesFeedItem extends FeedItem {
    /**
     * Read along with FeedItem's fields. Email and Phone are null when absent.
     */
    @SerializedName("Email")
    private String _email;
    @SerializedName("Phone")
    private String _phone;

    public String getEmail() {
        return _email;
    }

    public String getPhone() {
        return _phone;
    }
}
