package com.brivitra.patientengagement.core.session;

public interface IPEUser extends IPEPerson {
    /**
     * Whether the user's account allows the named security point.
     */
    boolean hasSecurityPoint(String securityPoint);

    /** The locale the user's web services are answered in. */
    String getCommandLocaleString();

    /** The server's id of this device, once the user has registered it. */
    String getDeviceID();
}
