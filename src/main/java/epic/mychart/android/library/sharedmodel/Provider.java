/*
 * Reads a provider's name and department from XML, handing the Department element to
 * Department.parseXml. It carries both through a Parcel, with the department as a nested
 * Parcelable.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A care provider as the provider card shows them, or as an appointment names them (XML: Name and
 * the Department they see patients in).
 */
public class Provider implements IParcelable {
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel source) {
            // Fields are read in the order writeToParcel writes them, name and then department.
            // The Department class loader lets readParcelable find its CREATOR, and a null
            // department comes back null.
            Provider provider = new Provider(true);
            provider.name = source.readString();
            provider.department = source.readParcelable(Department.class.getClassLoader());
            return provider;
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    private String name;
    private Department department;

    public Provider(String providerId, String name, String title, String photoUrl, String orgId, boolean isPcp, boolean isExternal,
                    boolean canMessage, boolean canSchedule, String department, boolean isDxr, String location, String phone,
                    boolean isVisitProvider) {
        this.name = name;
    }

    /**
     * A provider read from an appointment's XML; appointments name their visit providers only.
     */
    public Provider(boolean isVisitProvider) {
    }

    public Provider() {
        this(true);
    }

    public String getName() {
        return name;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Loops until XmlUtil.isBeforeEndTag returns false for the tag. Other tags are ignored,
        // and a second Department tag replaces the first.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // The raw tag name is kept so that Department can stop at this same closing tag.
            String element = XmlUtil.getTagName(parser);
            switch (MetadataUtil.normalize(element)) {
                case "name":
                    name = parser.nextText();
                    break;
                case "department":
                    department = new Department();
                    // Department consumes events up to the end of its own element, so this loop
                    // resumes at the next sibling of Department.
                    department.parseXml(parser, element);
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
        dest.writeString(name);
        // writeParcelable records null, or the department's class name before its fields, and the
        // CREATOR's readParcelable relies on that.
        dest.writeParcelable(department, flags);
    }
}
