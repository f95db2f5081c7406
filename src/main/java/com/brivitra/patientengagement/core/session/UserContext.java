package com.brivitra.patientengagement.core.session;

import android.os.Parcelable;

public interface UserContext extends Parcelable {
    IPEOrganization getOrganization();

    IPEUser getUser();
}
