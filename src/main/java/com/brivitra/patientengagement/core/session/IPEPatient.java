package com.brivitra.patientengagement.core.session;

public interface IPEPatient extends IPEPerson {
    /**
     * Whether the patient's record allows the named security point.
     */
    boolean hasSecurityPoint(String securityPoint);

    String getWPRID();

    IPEOrganization getOrganization();

    /** The kind of MyChart Now context the patient is in (NowContextID's string), or null. */
    String getNowContextId();
}
