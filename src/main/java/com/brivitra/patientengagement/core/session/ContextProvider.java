/*
 * Keeps one process-wide registry of session contexts. User, patient and bedside contexts share
 * one list and are matched by object identity of organization, user and patient. A second list
 * gives each parcelled context an index, so UserContext can write itself as an int and read back
 * the same object. The get methods search the list and add a new context on a miss.
 * registerEncounters adds bedside contexts, and clearContexts drops everything kept for an
 * organization. Each method that touches the lists is synchronized or reaches them only through
 * one that is.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the contexts of the signed-in session: one user context per user and one patient context
 * per patient at the current organization. get… returns the kept context (keeping a new one when
 * none matches); create… builds one without keeping it.
 */
public class ContextProvider {
    /**
     * Created eagerly; getInstance, get and getSharedInstance all return this one object.
     */
    private static final ContextProvider instance = new ContextProvider();
    /**
     * Lookups tell the kinds of context apart with instanceof, and getUserContext skips every
     * PatientContext, including its subclasses.
     */
    private final List<UserContext> contexts = new ArrayList<>();
    /**
     * The index written to a parcel is a position in this list; keep only ever appends to it, so a
     * position keeps naming the same context.
     */
    private final List<UserContext> handedOn = new ArrayList<>();
    /**
     * Set by setUserContexts and reset to null by clearContexts for the same organization.
     */
    private OrganizationContext organizationContext;

    public static ContextProvider getInstance() {
        return instance;
    }

    public static ContextProvider get() {
        return instance;
    }

    public static ContextProvider getSharedInstance() {
        return instance;
    }

    /**
     * The theme of the application component, or null when none is registered.
     */
    public static IPETheme getCurrentTheme() {
        IApplicationComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return api != null ? api.getCurrentTheme() : null;
    }

    public UserContext createUserContext(IPEOrganization organization, IPEUser user) {
        // Returns null when the organization or user is missing; the get methods then keep nothing
        // and return null.
        return organization == null || user == null ? null : new UserContext(organization, user);
    }

    public PatientContext createPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        // The patient may be null; such a context is still kept, but getPatients leaves it out.
        return organization == null || user == null ? null : new PatientContext(organization, user, patient);
    }

    public synchronized UserContext getUserContext(IPEOrganization organization, IPEUser user) {
        for (UserContext context : contexts) {
            // Matching uses ==, so only the very same organization and user objects find a kept
            // context; an equal but distinct object adds a new one.
            if (!(context instanceof PatientContext) && context.getOrganization() == organization && context.getUser() == user) {
                return context;
            }
        }
        UserContext context = createUserContext(organization, user);
        if (context != null) {
            contexts.add(context);
        }
        return context;
    }

    public synchronized PatientContext getPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        for (UserContext context : contexts) {
            if (context instanceof PatientContext && context.getOrganization() == organization && context.getUser() == user
                    && ((PatientContext) context).getPatient() == patient) {
                return (PatientContext) context;
            }
        }
        PatientContext context = createPatientContext(organization, user, patient);
        if (context != null) {
            contexts.add(context);
        }
        return context;
    }

    /** The patients kept for the user at the organization. */
    public synchronized List<IPEPatient> getPatients(IPEOrganization organization, IPEUser user) {
        List<IPEPatient> patients = new ArrayList<>();
        for (UserContext context : contexts) {
            if (context instanceof PatientContext && context.getOrganization() == organization && context.getUser() == user
                    && ((PatientContext) context).getPatient() != null) {
                patients.add(((PatientContext) context).getPatient());
            }
        }
        return patients;
    }

    /** Keeps a bedside context for each of the patient's current encounters not yet kept. */
    public synchronized void registerEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<? extends IPEEncounter> encounters) {
        for (IPEEncounter encounter : encounters) {
            // Encounters already kept are skipped, so a repeated call adds nothing, and a
            // duplicate within one list is kept once.
            if (getBedsideContext(organization, user, patient, encounter) == null) {
                contexts.add(new BedsideContext(organization, user, patient, encounter));
            }
        }
    }

    /** The kept bedside context of the encounter (the same identifier), or null when it is not registered. */
    public synchronized BedsideContext getBedsideContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        for (UserContext context : contexts) {
            if (context instanceof BedsideContext && context.getOrganization() == organization && context.getUser() == user
                    && ((BedsideContext) context).getPatient() == patient
                    && Objects.equals(((BedsideContext) context).getEncounter().getIdentifier(), encounter.getIdentifier())) {
                return (BedsideContext) context;
            }
        }
        return null;
    }

    /** The signed-in organization with its users; null before they are set. */
    public OrganizationContext getOrganizationContext() {
        return organizationContext;
    }

    public void setUserContexts(IPEOrganization organization, List<? extends IPEUser> users) {
        // Copies the caller's list, so later changes to it do not reach the organization context;
        // each user then gets a kept user context.
        organizationContext = new OrganizationContext(organization, new ArrayList<>(users));
        for (IPEUser user : users) {
            getUserContext(organization, user);
        }
    }

    public void setPatientContexts(IPEOrganization organization, IPEUser user, List<? extends IPEPatient> patients) {
        for (IPEPatient patient : patients) {
            // Keeps a patient context for each patient, including a null patient, because only the
            // organization and user are checked.
            getPatientContext(organization, user, patient);
        }
    }

    public synchronized void clearContexts(IPEOrganization organization) {
        // Compares organizations with equals here, while the lookups compare them with ==.
        if (organizationContext != null && Objects.equals(organizationContext.getOrganization(), organization)) {
            organizationContext = null;
        }
        // Removes the organization's user, patient and bedside contexts; entries in handedOn stay,
        // so indexes already parcelled still resolve.
        contexts.removeIf(context -> Objects.equals(context.getOrganization(), organization));
    }

    synchronized int keep(UserContext context) {
        // Reuses the position of a context already handed on. For example, the first context gets
        // 0, a second gets 1, and the first again gets 0.
        int index = handedOn.indexOf(context);
        if (index < 0) {
            handedOn.add(context);
            index = handedOn.size() - 1;
        }
        return index;
    }

    /**
     * Expects an index from keep; any other index throws IndexOutOfBoundsException. The cast is
     * unchecked, so the wrong expected subclass fails where the result is used.
     */
    synchronized <T extends UserContext> T kept(int index) {
        //noinspection unchecked
        return (T) handedOn.get(index);
    }
}
