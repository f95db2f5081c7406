package com.brivitra.patientengagement.core.session;

public interface IPEUser extends IPEPerson {
    boolean hasSecurityPoint(String securityPoint);

    /** The name the user is greeted by. */
    String getNickname();
}
