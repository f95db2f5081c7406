package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The kinds of web-service URL an organization has, each a path under the organization's URL.
 */
public enum UrlType {
    /**
     * The path is appended as is, with no "/" added after the organization URL.
     */
    Interconnect("api");

    private final String path;

    UrlType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
