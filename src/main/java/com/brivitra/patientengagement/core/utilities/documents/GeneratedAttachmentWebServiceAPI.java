package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.HashMap;
import java.util.Map;

/**
 * Documents the server generates for a patient, such as an after-visit summary, by their DCS ID.
 */
public class GeneratedAttachmentWebServiceAPI {
    private static final GeneratedAttachmentWebServiceAPI instance = new GeneratedAttachmentWebServiceAPI();

    public static GeneratedAttachmentWebServiceAPI getInstance() {
        return instance;
    }

    /**
     * POST GetGeneratedAttachment for the patient's document; a remote organization's document names
     * that organization. includeData asks for the content inline rather than by URL.
     */
    public IWebService<DocumentResponse> getGeneratedAttachment(PatientContext patientContext, String dcsId, String orgId, boolean isRemote,
                                                                boolean includeData, boolean markAsViewed) {
        Map<String, Object> request = new HashMap<>();
        // The account is the patient in context.
        request.put("AccountID", patientContext.getPatient().getWPRID());
        request.put("DcsId", dcsId);
        // For the patient's own organization, OrgId is null, whatever orgId was passed.
        request.put("OrgId", isRemote ? orgId : null);
        // With IncludeData false, the attachment carries a Url instead of Data.
        request.put("IncludeData", includeData);
        request.put("MarkAsViewed", markAsViewed);
        return GeneratedLoginWebServiceAPI.signedIn(patientContext, "GetGeneratedAttachment", request, DocumentResponse.class);
    }
}
