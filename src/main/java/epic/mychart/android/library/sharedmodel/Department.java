/*
 * Reads a department from XML tags, keeping the defaults for any tag that is absent, and carries
 * it between screens as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them; changing one side without the other mixes up the values.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A department where patients are seen: its name, time zone and place. As XML: Name, TimeZone,
 * Limit (the distance, in meters, within which the patient counts as arrived), Latitude,
 * Longitude, IsHidden, IsAvailable and IsActive.
 */
public class Department implements IParcelable {
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    private String name;
    private String timeZoneName;
    /**
     * These defaults (100 meters, available, active) stay in effect when the XML lacks the
     * matching tag.
     */
    private int limit = 100;
    private double latitude;
    private double longitude;
    private boolean isHidden;
    private boolean isAvailable = true;
    private boolean isActive = true;

    public Department() {}

    private Department(Parcel in) {
        name = in.readString();
        timeZoneName = in.readString();
        limit = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // readBooleanArray needs an array of the written length, three here, or it throws.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        isHidden = flags[0];
        isAvailable = flags[1];
        isActive = flags[2];
    }

    public String getName() {
        return name;
    }

    /** The department's time zone; null when the server gives none. */
    public TimeZone getTimeZone() {
        // An empty or missing name gives null. A name Java does not know gives GMT, as
        // TimeZone.getTimeZone does.
        return MetadataUtil.isNullOrEmpty(timeZoneName) ? null : TimeZone.getTimeZone(timeZoneName);
    }

    public int getLimit() {
        return limit;
    }

    public LatLng getLatLng() {
        // Without Latitude and Longitude tags this is (0, 0). LatLng clamps latitude to -90..90
        // and wraps longitude into -180..180.
        return new LatLng(latitude, longitude);
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil.isBeforeEndTag returns false for the given tag. Text and end
        // events between elements are skipped, tags are matched in their normalized form against
        // the keys below, and unknown tags fall through.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                case "name":
                    name = parser.nextText();
                    break;
                case "timezone":
                    timeZoneName = parser.nextText();
                    break;
                case "limit":
                    // Numeric text is trimmed first; text that is not a number throws
                    // NumberFormatException out of parseXml.
                    limit = Integer.parseInt(parser.nextText().trim());
                    break;
                case "latitude":
                    latitude = Double.parseDouble(parser.nextText().trim());
                    break;
                case "longitude":
                    longitude = Double.parseDouble(parser.nextText().trim());
                    break;
                case "ishidden":
                    // Boolean.parseBoolean yields true only for "true" in any letter case;
                    // anything else, empty text included, yields false.
                    isHidden = Boolean.parseBoolean(parser.nextText());
                    break;
                case "isavailable":
                    isAvailable = Boolean.parseBoolean(parser.nextText());
                    break;
                case "isactive":
                    isActive = Boolean.parseBoolean(parser.nextText());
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
        dest.writeString(timeZoneName);
        dest.writeInt(limit);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Packed into one three-element array, in the order the parcel constructor unpacks it.
        dest.writeBooleanArray(new boolean[] {isHidden, isAvailable, isActive});
    }
}
