package com.brivitra.patientengagement.core.session;

public interface IPEOrganization {
    String getMyChartBrandName();

    /**
     * The organization's server; web services are reached under it.
     */
    String getUrl();
}
