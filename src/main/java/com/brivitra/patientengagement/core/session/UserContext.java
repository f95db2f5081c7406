package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user at an organization. Contexts are handed between screens by their key in
 * ContextProvider, so a parcelled context comes back as the same object.
 */
public class UserContext implements Parcelable {
    private final IPEOrganization organization;
    private final IPEUser user;

    public UserContext(IPEOrganization organization, IPEUser user) {
        this.organization = organization;
        this.user = user;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    public IPEUser getUser() {
        return user;
    }

    public List<IPEPatient> getPatients() {
        // Read from ContextProvider on each call, so patients kept later show up.
        return ContextProvider.getInstance().getPatients(organization, user);
    }

    /** Everyone the user acts for: the patients, then the user. */
    public List<IPEPerson> getPersonList() {
        // Patients first and the user last, in a new list on each call.
        List<IPEPerson> persons = new ArrayList<>(getPatients());
        persons.add(user);
        return persons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the index from ContextProvider.keep is written, so reading it back yields this same
        // object.
        dest.writeInt(ContextProvider.getInstance().keep(this));
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel source) {
            // Returns the kept object itself, not a copy.
            return ContextProvider.getInstance().kept(source.readInt());
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
