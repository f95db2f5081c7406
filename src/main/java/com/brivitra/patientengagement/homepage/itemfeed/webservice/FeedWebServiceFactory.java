package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The home feed's web services, sent to the context's organization.
 */
public class FeedWebServiceFactory {
    /**
     * Keeps no state, so one shared instance is enough.
     */
    private static final FeedWebServiceFactory instance = new FeedWebServiceFactory();

    public static FeedWebServiceFactory getInstance() {
        return instance;
    }

    /** POST GetItemFeed: the feed of each person the user acts for, from the user's organization. */
    public WebService<GetMixedItemFeedResponse, GetItemFeedRequest> getItemFeed(UserContext userContext, GetItemFeedRequest request) {
        // Sent with the token chosen by signedIn.
        return signedIn(userContext, "GetItemFeed", request, GetMixedItemFeedResponse.class);
    }

    /**
     * POST GetFeedItemDetails: the details behind a feed item's link (its URL without the
     * "epichttp://" scheme), at the item's external organization if it has one.
     */
    public WebService<FeedItemDetailsResponse, Map<String, Object>> getFeedItemDetails(UserContext userContext, String relativeUrl,
            boolean isExternal, String organizationId) {
        // The request body is these three named fields.
        Map<String, Object> request = new HashMap<>();
        request.put("Url", relativeUrl);
        request.put("IsExternal", isExternal);
        request.put("OrganizationID", organizationId);
        return signedIn(userContext, "GetFeedItemDetails", request, FeedItemDetailsResponse.class);
    }

    /**
     * A call to the context's organization with the patient's token (for a patient context that
     * has one), else the user's; its organization info is that organization.
     */
    public static <R, Q> WebService<R, Q> signedIn(UserContext userContext, String call, Q request, Class<R> responseClass) {
        // The call always goes to the context's organization, even when the patient's token is
        // used.
        IPEOrganization organization = userContext.getOrganization();
        // A patient's token is preferred. A missing or empty one falls back to the user's token.
        String token = userContext instanceof PatientContext && ((PatientContext) userContext).getPatient() != null
                ? ((PatientContext) userContext).getPatient().getToken(TokenType.MyChart) : null;
        if (StringUtils.isNullOrEmpty(token)) {
            token = userContext.getUser().getToken(TokenType.MyChart);
        }
        // The call name is appended with nothing in between, so the organization URL must already
        // end where the name goes.
        WebService<R, Q> service = new WebService<>(organization.getUrl() + call, request, responseClass);
        // A single organization entry, with only its identifier and name filled in.
        service.setOrganizationInfoList(Collections.singletonList(
                new PEOrganizationInfo(organization.getIdentifier(), organization.getOrganizationName(), null, 0, false)));
        return service.addHeader("Authorization", "MyChart " + token);
    }
}
