/*
 * Supplies one lazily created factory that builds the MyChart Now web service requests: a badge
 * count request and a current context request. Both pick a base URL from the most specific owner
 * that has one, with UrlProvider as the fallback. Each appends a fixed suffix to that base and
 * then a path that carries the patient index. Both set the user agent, an authorization token,
 * locale, device and website headers, and JSON processors, then add their own parameters.
 * MyChartNowComponentAPI.fetchNowInfo calls createCurrentContextService and runs the returned
 * service.
 */
package com.brivitra.patientengagement.mychartnow;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

// Supplies the shared web service factory
public class NowWebServiceLocator {
    /**
     * Created on the first getInstance call and returned on every later call; this class has no
     * setter for it.
     */
    private static NowWebServiceFactory instance;

    public static NowWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new DefaultNowWebServiceFactory();
        }
        return instance;
    }

    private static class DefaultNowWebServiceFactory implements NowWebServiceFactory {
        @Override
        public IWebService createBadgeCountService(String sourceName, EncounterContext context, String encounterCsn, String encounterUci) {
            IWebService service = new WebService(false);

            Uri.Builder builder = new Uri.Builder();

            String baseBadgeUrl = null;

            // The base URL is looked up on the encounter, then on the patient, then on the user.
            // Each step runs only while the value found so far is null or empty.
            if (context != null) {
                // Check the encounter's URL first
                if (context.getEncounter() != null) {
                    baseBadgeUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                // Otherwise check the patient
                if (StringUtils.isNullOrEmpty(baseBadgeUrl) && (context.getPatient() != null)) {
                    baseBadgeUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // Last chance, fetch from the user
                if (StringUtils.isNullOrEmpty(baseBadgeUrl) && (context.getUser() != null)) {
                    baseBadgeUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Also reached when the context is null, so the global Interconnect URL is the last
            // fallback.
            if (StringUtils.isNullOrEmpty(baseBadgeUrl)) {
                baseBadgeUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is added to the base path itself, not as a new segment. For example, a
            // base ending in "/api" gives "/api_2019", and the path below is then appended after
            // it.
            builder.encodedPath(baseBadgeUrl + "_2019");
            // Insert the pt index into the URL at the appropriate index
            String path;
            // For example, a patient index of 7 gives "7/Now/GetBadgeCount".
            if ((context != null) && (context.getPatient() instanceof IPEPatientIndex)) {
                path = "{PatientIndex}/Now/GetBadgeCount".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
            } else {
                // For a patient that is not an IPEPatientIndex, the literal placeholder text stays
                // in the path.
                path = "{PatientIndex}/Now/GetBadgeCount";
            }
            builder.appendEncodedPath(path);
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // This reads getUser() and getOrganization() with no null checks, even though the URL
            // lookup above allows a null context. The patient token is tried first, then the
            // user's.
            String token = context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChart) : null;
            // Falls back to the user's token when the patient has no token or an empty one.
            if (StringUtils.isNullOrEmpty(token)) {
                token = context.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);
            service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is passed to the response processor along with the expected
            // BadgeCountResponse type.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BadgeCountResponse.class, context));

            // The source name and the encounter's CSN and UCI are sent as request parameters.
            service.addParameter("Name", sourceName);
            service.addParameter("NowEncounterCSN", encounterCsn);
            service.addParameter("NowEncounterUCI", encounterUci);
            return service;
        }

        @Override
        public IWebService createCurrentContextService(PatientContext context, boolean filterDisabledFeatures) {
            IWebService service = new WebService(false);

            Uri.Builder builder = new Uri.Builder();

            // Unlike the badge request, this lookup skips any encounter and checks only the
            // patient, then the user, then UrlProvider.
            String baseUrl = null;

            // Check for patient URL first
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                // Last chance, fetch from the user
                if (StringUtils.isNullOrEmpty(baseUrl) && (context.getUser() != null)) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrEmpty(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // Uses the "_2018" suffix, unlike the "_2019" suffix of the badge request.
            builder.encodedPath(baseUrl + "_2018");
            // Insert the pt index into the URL at the appropriate index
            String path;
            // The same placeholder substitution as the badge request, with the GetCurrentContext
            // path.
            if ((context != null) && (context.getPatient() instanceof IPEPatientIndex)) {
                path = "{PatientIndex}/Now/GetCurrentContext".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
            } else {
                path = "{PatientIndex}/Now/GetCurrentContext";
            }
            builder.appendEncodedPath(path);
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Only the user's token is used here; the patient token is not tried.
            service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
            service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, NowInfo.class, context));

            // The filterDisabledFeatures argument is sent as the IncludeNonOriginalFeatures
            // parameter; fetchNowInfo always passes true.
            service.addParameter("IncludeNonOriginalFeatures", filterDisabledFeatures);
            return service;
        }
    }
}
