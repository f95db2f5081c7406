/*
 * An immutable name and value pair that can be parcelled, for example inside the parameter list of
 * MyChartWebArgs. Equality and hashing cover both fields and allow nulls, so two lists holding
 * equal pairs in the same order compare equal, which is what WebSessionManager's Objects.equals
 * check on saved parameters depends on.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A named value passed to a portal page.
 */
public class Parameter implements Parcelable {
    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Null-safe: two parameters with null names and equal values count as equal.
        return other instanceof Parameter && Objects.equals(name, ((Parameter) other).name) && Objects.equals(value, ((Parameter) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name before value; CREATOR reads them back in this same order.
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in.readString(), in.readString());
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
