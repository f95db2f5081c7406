/*
 * Exposes an organization's link type as an int code.
 */
package com.brivitra.patientengagement.core.model;

public interface IOrganizationInfo {
    int getOrganizationLinkType();
}
