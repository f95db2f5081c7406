package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedWebServiceFactory;

/**
 * Audits that the user was shown Explore More suggestions (POST AuditExploreMoreView).
 */
public class ExploreMoreAuditFactory {
    /**
     * Keeps no state, so one shared instance is enough.
     */
    private static final ExploreMoreAuditFactory instance = new ExploreMoreAuditFactory();

    public static ExploreMoreAuditFactory getInstance() {
        return instance;
    }

    /** The user's own suggestions, audited with the user's token. */
    public IWebService<String> auditExploreMoreView(UserContext userContext, AuditExploreMoreViewRequest request) {
        // If a PatientContext is passed here, signedIn still uses the patient's token first.
        return FeedWebServiceFactory.signedIn(userContext, "AuditExploreMoreView", request, String.class);
    }

    /** A patient's suggestions, audited with the patient's token. */
    public IWebService<String> auditPatientExploreMoreView(PatientContext patientContext, AuditExploreMoreViewRequest request) {
        // Same call as above; a patient with no token falls back to the user's.
        return FeedWebServiceFactory.signedIn(patientContext, "AuditExploreMoreView", request, String.class);
    }
}
