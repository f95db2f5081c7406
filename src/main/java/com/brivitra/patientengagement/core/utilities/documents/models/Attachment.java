package com.brivitra.patientengagement.core.utilities.documents.models;

import com.google.gson.annotations.SerializedName;

/**
 * A document the server generated (JSON): its ID and title, and its content inline (Data) or at
 * its Url.
 */
public class Attachment {
    @SerializedName("ID") private String id;
    @SerializedName("Title") private String title;
    @SerializedName("Url") private String url;
    /**
     * Gson reads a byte[] as a JSON array of numbers, not as a base64 string. Data or Url may be
     * null.
     */
    @SerializedName("Data") private byte[] data;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getUrl() { return url; }
    public byte[] getData() { return data; }
}
