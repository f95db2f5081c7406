package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import java.util.List;

/**
 * The answer of GetLoginToken (JSON): the page URL that signs the WebView in, how to load it, and
 * the organization it belongs to.
 */
public class GetLoginTokenResponse {
    /**
     * There is no SerializedName here, so these field names must match the answer's JSON keys.
     */
    private String url;
    private PEOrganizationInfo organization;
    private boolean allowsExternalLogin;
    private boolean loginRequired;
    private boolean postRequest;
    private String postData;
    /**
     * May be null when the answer has none. DirectUrlArgs turns null into an empty list.
     */
    private List<String> allowedUrls;

    public String getUrl() {
        return url;
    }

    public PEOrganizationInfo getOrganization() {
        return organization;
    }

    public boolean allowsExternalLogin() {
        return allowsExternalLogin;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isPostRequest() {
        return postRequest;
    }

    public String getPostData() {
        return postData;
    }

    public List<String> getAllowedUrls() {
        return allowedUrls;
    }
}
