package com.brivitra.patientengagement.core.deeplink;

/**
 * Implemented by screens that can show data of a remote (external) organization.
 */
public interface IRemoteOrganizationSupport {
    /**
     * False means the screen shows only data of the user's own organization.
     */
    boolean isRemoteOrganizationSupported();
}
