package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * The content of a document the server keeps at a URL, fetched with the user's token.
 */
public class GeneratedBlobResourceWebServiceAPI {
    private static final GeneratedBlobResourceWebServiceAPI instance = new GeneratedBlobResourceWebServiceAPI();

    public static GeneratedBlobResourceWebServiceAPI getInstance() {
        return instance;
    }

    /** GET the URL's bytes; orgId names a remote organization's document. */
    public IWebService<byte[]> getBlobResource(PatientContext patientContext, String url, String orgId) {
        // The body is empty and the response is read as raw bytes. The user's token is read once,
        // when the service is built.
        return new WebService<byte[], Object>(url, null, byte[].class)
                .addHeader("Authorization", "MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
    }
}
