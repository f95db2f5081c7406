package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.Collections;

/**
 * The signed-in user's web services at the organization, sent with the user's token.
 */
public class GeneratedLoginWebServiceAPI {
    /**
     * One shared instance. Each call builds a new WebService, so calls share no request state.
     */
    private static final GeneratedLoginWebServiceAPI api = new GeneratedLoginWebServiceAPI();

    public static GeneratedLoginWebServiceAPI getApi() {
        return api;
    }

    /** POST GetPatientAccesses: the patients the user is a proxy for. */
    public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext userContext) {
        // The empty Object is the request body; this call takes no parameters.
        return signedIn(userContext, "GetPatientAccesses", new Object(), GetPatientAccessesResponse.class);
    }

    /** POST GetTwoFactorInformation: where the user may get a two-factor code. */
    public IWebService<TwoFactorInformation> getTwoFactorInformation(UserContext userContext) {
        return signedIn(userContext, "GetTwoFactorInformation", new Object(), TwoFactorInformation.class);
    }

    /** POST SendTwoFactorCode: the server sends a new code to the destination (e.g. "email"). */
    public IWebService<String> sendTwoFactorCode(UserContext userContext, String destination) {
        // The body holds one key, Destination.
        return signedIn(userContext, "SendTwoFactorCode", Collections.singletonMap("Destination", destination), String.class);
    }

    /** POST ValidateTwoFactorCode: completes if the code is the one sent, else fails. */
    public IWebService<String> validateTwoFactorCode(UserContext userContext, String code) {
        // The body holds one key, Code.
        return signedIn(userContext, "ValidateTwoFactorCode", Collections.singletonMap("Code", code), String.class);
    }

    /** POST call at the user's organization, sent with the user's token. */
    public static <R, Q> WebService<R, Q> signedIn(UserContext userContext, String call, Q request, Class<R> responseClass) {
        // The call name is appended with no separator, so the organization URL must already end
        // where it can follow ("base/" + "SendTwoFactorCode"). The token is read once, when the
        // request is built.
        return new WebService<>(userContext.getOrganization().getUrl() + call, request, responseClass)
                .addHeader("Authorization", "MyChart " + userContext.getUser().getToken(TokenType.MyChart));
    }
}
