package com.brivitra.patientengagement.core.session;

public interface IPEPatient extends IPEPerson {
    boolean hasSecurityPoint(String securityPoint);

    String getWPRID();

    IPEOrganization getOrganization();
}
