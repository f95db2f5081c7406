/*
 * Pairs an organization with its signed-in users. ContextProvider.setUserContexts builds it from a
 * copy of the user list, and getUsers returns that same list, not a further copy.
 */
package com.brivitra.patientengagement.core.session;

import java.util.List;

/**
 * An organization and the users signed in to it.
 */
public class OrganizationContext {
    private final IPEOrganization organization;
    private final List<IPEUser> users;

    public OrganizationContext(IPEOrganization organization, List<IPEUser> users) {
        this.organization = organization;
        this.users = users;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    public List<IPEUser> getUsers() {
        return users;
    }
}
