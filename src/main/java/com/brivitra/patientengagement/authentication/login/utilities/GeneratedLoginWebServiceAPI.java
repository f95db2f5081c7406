package com.brivitra.patientengagement.authentication.login.utilities;

import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * The signed-in user's web services at the organization, sent with the user's token.
 */
public class GeneratedLoginWebServiceAPI {
    private static final GeneratedLoginWebServiceAPI api = new GeneratedLoginWebServiceAPI();

    public static GeneratedLoginWebServiceAPI getApi() {
        return api;
    }

    /** POST GetPatientAccesses: the patients the user is a proxy for. */
    public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext userContext) {
        return new WebService<GetPatientAccessesResponse, Object>(userContext.getOrganization().getUrl() + "GetPatientAccesses", new Object(),
                GetPatientAccessesResponse.class).addHeader("Authorization", "MyChart " + userContext.getUser().getToken(TokenType.MyChart));
    }
}
