/*
 * Builds the Authenticate call through the single instance from getApi: performLogin copies the
 * login request into an AuthenticateRequest body and returns a WebService with both listeners
 * already attached.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

/**
 * The login web service: POST the organization's URL + "Authenticate" with the request's two
 * values and its kind of login (JSON); the answer is an AuthenticateResponse.
 */
public class LoginWebServiceAPI {
    private static final LoginWebServiceAPI api = new LoginWebServiceAPI();

    static class AuthenticateRequest {
        @SerializedName("Username") String username;
        @SerializedName("Password") String password;
        @SerializedName("AuthType") String authType;
    }

    public static LoginWebServiceAPI getApi() {
        return api;
    }

    public IWebService<AuthenticateResponse> performLogin(IAuthenticationComponentAPI.LoginRequest request,
            OnWebServiceCompleteListener<AuthenticateResponse> onComplete, OnWebServiceErrorListener onError) {
        AuthenticateRequest body = new AuthenticateRequest();
        body.username = request.getUsername();
        body.password = request.getPassword();
        // The login kind goes as its enum constant's name, so getAuthType() must not return null
        // here.
        body.authType = request.getAuthType().name();
        // The entry URL and "Authenticate" are joined with no separator added, so any slash has to
        // be at the end of the entry's URL already.
        return new WebService<AuthenticateResponse, AuthenticateRequest>(request.getPhonebookEntry().getUrl() + "Authenticate", body,
                AuthenticateResponse.class).setCompleteListener(onComplete).setErrorListener(onError);
    }
}
