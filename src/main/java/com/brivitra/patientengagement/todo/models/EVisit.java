/*
 * Holds the reason for an e-visit and carries it in a Parcel as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An e-visit: the patient's questionnaire-based visit, named by the reason for it.
 */
public class EVisit implements Parcelable {
    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel source) {
            // Reads back the one string that writeToParcel writes. If a field is added, it must be
            // written and read in the same order in both places.
            return new EVisit(source.readString());
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };

    private final String reasonForVisit;

    public EVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reasonForVisit);
    }
}
