package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * The organization a record or appointment comes from, and whether it is shown to the user; the
 * server names it as {"OrganizationID", "OrganizationName", "IsExternal"}.
 */
public class OrganizationInfo implements IOrganizationInfo, Parcelable {
    @SerializedName("OrganizationID") private String orgId;
    @SerializedName("OrganizationName") private String name;
    @SerializedName("IsExternal") private boolean external;
    private boolean displayed;
    private int organizationLinkType;

    public OrganizationInfo() {}

    public OrganizationInfo(IOrganizationInfo organizationInfo) {
        organizationLinkType = organizationInfo.getOrganizationLinkType();
    }

    private OrganizationInfo(Parcel in) {
        orgId = in.readString();
        name = in.readString();
        external = in.readInt() != 0;
        displayed = in.readInt() != 0;
        organizationLinkType = in.readInt();
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    public String getOrganizationID() {
        return orgId;
    }

    public String getName() {
        return name;
    }

    /** An organization other than the signed-in one. */
    public boolean isExternal() {
        return external;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeString(name);
        dest.writeInt(external ? 1 : 0);
        dest.writeInt(displayed ? 1 : 0);
        dest.writeInt(organizationLinkType);
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel source) {
            return new OrganizationInfo(source);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
