package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * The signed-in organization's web-service URLs.
 */
public class UrlProvider {
    private static final UrlProvider instance = new UrlProvider();

    public static UrlProvider getInstance() {
        return instance;
    }

    /** The URL of this kind under the signed-in organization's URL; null before sign-in. */
    public String getUrl(UrlType urlType) {
        // Read on every call, so a change of organization shows at once.
        OrganizationContext organizationContext = ContextProvider.get().getOrganizationContext();
        if (organizationContext == null || organizationContext.getOrganization() == null) {
            return null;
        }
        return organizationContext.getOrganization().getUrl() + urlType.getPath();
    }
}
