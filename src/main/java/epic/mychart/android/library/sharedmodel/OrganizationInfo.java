/*
 * Holds an organization's identity, filled from XML by parseXml, from JSON by Gson through the
 * field names or SerializedName keys, or from a Parcel. Whether it is displayed is set only
 * through setDisplayed or a parcel, since the XML does not carry it. writeToParcel and the parcel
 * constructor must keep the same field order: orgId, displayed, link type, external, name.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The organization a record or appointment comes from, and whether it is shown to the user. As
 * XML: OrganizationID, OrganizationName, IsExternal (another organization than the user's own)
 * and LinkType; as JSON, the first three by the same names.
 */
public class OrganizationInfo implements IOrganizationInfo, IParcelable {
    @SerializedName("OrganizationID") private String orgId;
    /**
     * Gson reads unannotated fields by their own names, so JSON may set these two as "displayed"
     * and "organizationLinkType".
     */
    private boolean displayed;
    private int organizationLinkType;
    @SerializedName("IsExternal") private boolean external;
    @SerializedName("OrganizationName") private String organizationName;

    public OrganizationInfo() {}

    public OrganizationInfo(IOrganizationInfo organizationInfo) {
        organizationLinkType = organizationInfo.getOrganizationLinkType();
    }

    private OrganizationInfo(Parcel in) {
        orgId = in.readString();
        // Booleans travel as ints: any nonzero value reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        displayed = in.readInt() != 0;
        organizationLinkType = in.readInt();
        external = in.readInt() != 0;
        organizationName = in.readString();
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    public String getOrganizationID() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Loops over child elements until XmlUtil.isBeforeEndTag returns false for the tag. Tags
        // outside the four cases are ignored, so a missing tag leaves its field as it was.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                case "organizationid":
                    orgId = parser.nextText();
                    break;
                case "organizationname":
                    organizationName = parser.nextText();
                    break;
                case "isexternal":
                    // True only for the text "true" in any letter case; any other text gives
                    // false.
                    external = Boolean.parseBoolean(parser.nextText());
                    break;
                case "linktype":
                    // LinkType text is trimmed and parsed as an int; non-numeric text throws
                    // NumberFormatException out of parseXml.
                    organizationLinkType = Integer.parseInt(parser.nextText().trim());
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeInt(displayed ? 1 : 0);
        dest.writeInt(organizationLinkType);
        dest.writeInt(external ? 1 : 0);
        dest.writeString(organizationName);
    }

    /**
     * Android uses this to rebuild instances, and arrays of them, from a parcel.
     */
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
