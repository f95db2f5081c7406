package com.brivitra.patientengagement.core.mychartweb;

import java.util.List;

/**
 * The answer of GetMyChartUrl (JSON): the page URL within the current web session.
 */
public class GetMyChartUrlResponse {
    private String url;
    private boolean hasError;
    private List<String> allowedUrls;

    public String getUrl() {
        return url;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * The URLs the page may go to within the session. Gson leaves this null when the answer has
     * none.
     */
    public List<String> getAllowedUrls() {
        return allowedUrls;
    }
}
