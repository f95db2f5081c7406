/*
 * Bundles the values for an audit request about one feed item into an object serialized with
 * capitalized JSON keys. The constructor takes every value at once, and the class has no setters
 * or getters, so the object does not change after it is created.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AuditFeedItemRequest
{
    public AuditFeedItemRequest(int topicID, String organizationID, String uriId, String identifier, String auditLppId, Map<String, String> extraData)
    {
        this.topicID = topicID;
        this.organizationID = organizationID;
        this.uriId = uriId;
        this.identifier = identifier;
        this.auditLppId = auditLppId;
        this.auditExtras = extraData;
    }

    @SerializedName("TopicID")
    private int topicID;
    @SerializedName("OrganizationID")
    private String organizationID;
    @SerializedName("UriId")
    private String uriId;
    @SerializedName("Identifier")
    private String identifier;
    @SerializedName("AuditLppId")
    private String auditLppId;
    /**
     * The extras map is serialized through GsonUtil.ListToMapAdapter instead of Gson's default map
     * handling; it is filled from the constructor's extraData argument.
     */
    @SerializedName("AuditExtras")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String,String> auditExtras;
}
