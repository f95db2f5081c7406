/*
 * Bundles what is needed to open a portal page and carries it across Android component boundaries
 * as a Parcelable. The public constructors all pass through one private constructor, which copies
 * the given parameters into a list owned by this object; addParameter appends to that list
 * afterwards. writeToParcel and CREATOR must keep the same field order for the round trip to work.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * What a portal page is opened for: the signed-in user, the patient (and encounter) it concerns,
 * the portal feature to show and the parameters passed to it.
 */
public class MyChartWebArgs implements Parcelable {
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private final String feature;
    /**
     * A copy of the caller's list, so later changes to that list do not reach it, while
     * getContextParameters hands out this list itself.
     */
    private final ArrayList<Object> contextParameters = new ArrayList<>();
    private final PEOrganizationInfo organizationInfo;

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String feature, List parameters) {
        this(userContext, patientContext, null, feature, parameters, null);
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String feature, List parameters) {
        this(userContext, patientContext, encounterContext, feature, parameters, null);
    }

    public MyChartWebArgs(UserContext userContext, PatientContext patientContext, String feature, List parameters, PEOrganizationInfo organizationInfo) {
        this(userContext, patientContext, null, feature, parameters, organizationInfo);
    }

    /**
     * A null parameter list leaves the args with an empty list rather than null.
     */
    private MyChartWebArgs(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String feature, List parameters, PEOrganizationInfo organizationInfo) {
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.feature = feature;
        if (parameters != null) contextParameters.addAll(parameters);
        this.organizationInfo = organizationInfo;
    }

    public void addParameter(Parameter parameter) {
        contextParameters.add(parameter);
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    public EncounterContext getEncounterContext() {
        return encounterContext;
    }

    public String getFeature() {
        return feature;
    }

    /**
     * Returns the live internal list, not a copy; WebSessionWebServiceAPIHelper puts it into its
     * request as is.
     */
    public List getContextParameters() {
        return contextParameters;
    }

    /**
     * Web args carry no title of their own; the fragment's title comes with its arguments.
     */
    public String getTitle() {
        return null;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here (user, patient, encounter, feature, parameters, organization) is
        // the order CREATOR reads back; changing one without the other mixes up the fields.
        dest.writeParcelable(userContext, flags);
        dest.writeParcelable(patientContext, flags);
        dest.writeParcelable(encounterContext, flags);
        dest.writeString(feature);
        // writeList stores each element by its own type, so the parameters must be values a Parcel
        // can write, such as Parameter or String.
        dest.writeList(contextParameters);
        // The organization info goes in as Serializable, not Parcelable, matching readSerializable
        // in CREATOR.
        dest.writeSerializable(organizationInfo);
    }

    public static final Creator<MyChartWebArgs> CREATOR = new Creator<MyChartWebArgs>() {
        @Override
        public MyChartWebArgs createFromParcel(Parcel in) {
            // The class's own loader is passed so the app's Parcelable types inside the parcel can
            // be found when read back.
            ClassLoader loader = MyChartWebArgs.class.getClassLoader();
            // The private six-argument constructor is used so a null encounter and organization
            // come back as null, and the list read back is copied into a fresh list.
            return new MyChartWebArgs(in.readParcelable(loader), in.readParcelable(loader), in.readParcelable(loader),
                    in.readString(), in.readArrayList(loader), (PEOrganizationInfo) in.readSerializable());
        }

        @Override
        public MyChartWebArgs[] newArray(int size) {
            return new MyChartWebArgs[size];
        }
    };
}
