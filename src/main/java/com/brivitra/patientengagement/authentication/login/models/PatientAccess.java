package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A patient a user may act for (JSON): the user's own record or one the user is a proxy for.
 */
public class PatientAccess {
    @SerializedName("AccountID") private String accountId;
    @SerializedName("Name") private String name;
    @SerializedName("Nickname") private String nickname;
    /**
     * Primitive, so false when the key is absent.
     */
    @SerializedName("IsProxy") private boolean proxy;
    @SerializedName("Token") private String token;
    @SerializedName("PhotoUrl") private String photoUrl;
    @SerializedName("ColorIndex") private Integer colorIndex;
    @SerializedName("SecurityPoints") private List<String> securityPoints;
    /**
     * Null when absent.
     */
    @SerializedName("NowContextId") private String nowContextId;

    /**
     * The signed-in user's own record.
     */
    public PatientAccess(AuthenticateResponse response) {
        // Built from the login answer, which has no IsProxy or NowContextId, so proxy stays false
        // and nowContextId stays null.
        accountId = response.getAccountId();
        name = response.getPatientUsername();
        nickname = response.getNickname();
        photoUrl = response.getPhotoUrl();
        colorIndex = response.getColorIndex();
        token = response.getToken();
        securityPoints = response.getSecurityPoints();
    }

    public String getAccountId() { return accountId; }
    public String getName() { return name; }
    public String getNickname() { return nickname; }
    public boolean isProxy() { return proxy; }
    public String getToken() { return token; }
    public String getPhotoUrl() { return photoUrl; }
    public Integer getColorIndex() { return colorIndex; }
    public List<String> getSecurityPoints() { return securityPoints; }
    /** The kind of MyChart Now context the patient is in now, if any. */
    public String getNowContextId() { return nowContextId; }
}
