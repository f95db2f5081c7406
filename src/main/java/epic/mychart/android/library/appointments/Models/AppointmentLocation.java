/*
 * Holds an appointment location's time zone name, read from the location's XML and carried through
 * a Parcel as one string. parseXml reads child tags until the location's end tag, and the Parcel
 * code writes and reads that single field in the same order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Where an appointment takes place; as XML, its TimeZone (an ID such as America/Chicago).
 */
public class AppointmentLocation implements IParcelable {
    /**
     * It reads the one string that writeToParcel writes; adding a field means changing both in the
     * same order.
     */
    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel source) {
            AppointmentLocation location = new AppointmentLocation();
            location.timeZoneName = source.readString();
            return location;
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };

    private String timeZoneName;

    public String getTimeZoneName() {
        return timeZoneName;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // The loop stops at the end tag named by tag, so sibling elements after the location are
        // left for the caller.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // Tag names are compared after MetadataUtil.normalize, against "timezone"; other child
            // tags are skipped.
            if (eventType == XmlPullParser.START_TAG && MetadataUtil.normalize(XmlUtil.getTagName(parser)).equals("timezone")) {
                // If the tag appears more than once, the last value wins; with none, the name
                // stays null.
                timeZoneName = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeZoneName);
    }
}
