/*
 * Holds the single Attachment that Gson reads from the response's "Attachment" field; it is null
 * when that field is absent.
 */
package com.brivitra.patientengagement.core.utilities.documents.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to GetGeneratedAttachment (JSON).
 */
public class DocumentResponse {
    @SerializedName("Attachment") private Attachment attachment;

    public Attachment getAttachment() { return attachment; }
}
