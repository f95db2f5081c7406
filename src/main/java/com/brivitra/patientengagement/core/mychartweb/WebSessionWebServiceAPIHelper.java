/*
 * Builds, but does not send, the two web service calls that produce a portal URL. Both use one
 * request body filled from the args' feature, context parameters and encounter id; the login-token
 * call adds the organization, refresh and secure flags. create then points the call at the user's
 * organization server and adds an Authorization header, taking the patient's token first and the
 * user's as a fallback.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * The two web services that give a WebView its page: GetLoginToken (a URL that signs the WebView
 * in) and GetMyChartUrl (a URL within the running web session). Both are sent to the user's
 * organization with the patient's token, else the user's.
 */
public class WebSessionWebServiceAPIHelper {
    /**
     * Fields left unset keep their defaults, null or false, so getMyChartUrl sends only feature,
     * parameters and encounter id.
     */
    static class WebSessionRequest {
        String feature;
        List parameters;
        String encounterId;
        String organizationId;
        boolean isExternal;
        boolean forceRefresh;
        boolean secure;
    }

    public static IWebService<GetLoginTokenResponse> getLoginToken(MyChartWebArgs args, PEOrganizationInfo organization, boolean forceRefresh, boolean secure) {
        WebSessionRequest request = createRequest(args);
        // Without organization info the request carries no organization id and isExternal stays
        // false.
        if (organization != null) {
            request.organizationId = organization.getOrganizationID();
            request.isExternal = organization.isExternal();
        }
        request.forceRefresh = forceRefresh;
        request.secure = secure;
        return create(args, "GetLoginToken", request, GetLoginTokenResponse.class);
    }

    public static IWebService<GetMyChartUrlResponse> getMyChartUrl(MyChartWebArgs args) {
        return create(args, "GetMyChartUrl", createRequest(args), GetMyChartUrlResponse.class);
    }

    private static WebSessionRequest createRequest(MyChartWebArgs args) {
        WebSessionRequest request = new WebSessionRequest();
        request.feature = args.getFeature();
        request.parameters = args.getContextParameters();
        // Either the encounter context or its encounter may be missing; then no encounter id is
        // sent.
        if (args.getEncounterContext() != null && args.getEncounterContext().getEncounter() != null) {
            request.encounterId = args.getEncounterContext().getEncounter().getIdentifier();
        }
        return request;
    }

    /**
     * Null when the args name no user or the user's organization has no server.
     */
    private static <R> IWebService<R> create(MyChartWebArgs args, String name, WebSessionRequest request, Class<R> responseClass) {
        UserContext user = args.getUserContext();
        if (user == null || user.getOrganization() == null || StringUtils.isNullOrEmpty(user.getOrganization().getUrl())) {
            return null;
        }
        // Trailing slashes are stripped so the path joins with exactly one slash, e.g. a URL
        // ending in "/MyChart//" becomes one ending in "/MyChart", and the call goes to
        // ".../MyChart/GetLoginToken".
        String base = user.getOrganization().getUrl().replaceAll("/+$", "");
        WebService<R, WebSessionRequest> service = new WebService<>(base + "/" + name, request, responseClass);
        PatientContext patient = args.getPatientContext();
        // The patient's token wins; an empty one counts as absent, so the user's token is tried
        // next.
        String token = patient != null && patient.getPatient() != null ? patient.getPatient().getToken(TokenType.MyChart) : null;
        IPEPerson person = user.getUser();
        if (StringUtils.isNullOrEmpty(token) && person != null) {
            token = person.getToken(TokenType.MyChart);
        }
        // If neither the patient nor the user has a token, the call is still built, just without
        // an Authorization header.
        if (!StringUtils.isNullOrEmpty(token)) {
            service.addHeader("Authorization", "MyChart " + token);
        }
        return service;
    }
}
