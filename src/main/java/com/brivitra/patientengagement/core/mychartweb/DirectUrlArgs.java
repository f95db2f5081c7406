/*
 * Bundles a start URL, the URLs it may navigate to and the user context into a Parcelable, so they
 * can travel in an intent or in fragment arguments. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed page to show without a web session, with the sites it may navigate to.
 */
public class DirectUrlArgs implements Parcelable {
    private final String url;
    private final ArrayList<String> allowedUrls;
    private final UserContext userContext;

    public DirectUrlArgs(String url, List<String> allowedUrls, UserContext userContext) {
        this.url = url;
        // A null list becomes an empty one. A given list is copied, so the caller's later changes
        // to it don't reach this object.
        this.allowedUrls = allowedUrls == null ? new ArrayList<>() : new ArrayList<>(allowedUrls);
        this.userContext = userContext;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        // Uri.parse gives a null host for a relative or scheme-less string, so this can be null
        // even when url isn't.
        return url == null ? null : Uri.parse(url).getHost();
    }

    public List<String> getAllowedUrls() {
        return allowedUrls;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order url, list, user context, and createFromParcel reads them
        // in that order. Reordering only one side would misread the parcel.
        dest.writeString(url);
        dest.writeStringList(allowedUrls);
        dest.writeParcelable(userContext, flags);
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel in) {
            // The values pass back through the constructor, so a null list read from the parcel
            // becomes empty. The class loader lets readParcelable find UserContext's CREATOR.
            return new DirectUrlArgs(in.readString(), in.createStringArrayList(), in.readParcelable(DirectUrlArgs.class.getClassLoader()));
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
