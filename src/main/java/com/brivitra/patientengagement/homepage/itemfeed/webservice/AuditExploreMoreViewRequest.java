/*
 * Carries a list of identifier strings, serialized under the EncryptedCctIds key; the constructor
 * stores the given list reference as is.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuditExploreMoreViewRequest
{
    @SerializedName("EncryptedCctIds")
    List<String> _encryptedCctIds;

    public AuditExploreMoreViewRequest(List<String> encryptedCctIds)
    {
        _encryptedCctIds = encryptedCctIds;
    }
}
