package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public interface IPEEncounter {
    /**
     * Bedside contexts are matched by this, so two encounter objects with one identifier count as
     * one.
     */
    String getIdentifier();

    /** The encounter's name to show; null for one known only by its identifier. */
    default String getDisplayName() {
        return null;
    }

    /** The URL of the encounter's own web services of this kind; null when it has none. */
    default String getWebServiceUrl(UrlType urlType) {
        return null;
    }
}
