/*
 * Holds one custom feature's name, server ID and URL as strings. parseXml fills them from the
 * feature's XML element, and the Parcelable pair copies them in the order name, id, url. Fields
 * missing from the XML stay null and travel through the parcel as null.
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
 * A feature the organization offers with an appointment (a custom feature). As XML: Name, ID (the
 * feature's identifier on the server) and Url.
 */
public class FeatureDetails implements IParcelable {
    public static final Parcelable.Creator<FeatureDetails> CREATOR = new Parcelable.Creator<FeatureDetails>() {
        @Override
        public FeatureDetails createFromParcel(Parcel source) {
            FeatureDetails details = new FeatureDetails();
            details.name = source.readString();
            details.id = source.readString();
            details.url = source.readString();
            return details;
        }

        @Override
        public FeatureDetails[] newArray(int size) {
            return new FeatureDetails[size];
        }
    };

    private String name;
    private String id;
    private String url;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Runs until the end of tag and skips non-start events. Each recognized child's text is
        // taken with nextText, which leaves the parser on that child's end tag before the next
        // iteration.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            // The normalized tag name is compared with lowercase names. Children with other names
            // fall through the switch, and the loop walks through their content.
            switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                case "name":
                    name = parser.nextText();
                    break;
                case "id":
                    id = parser.nextText();
                    break;
                case "url":
                    url = parser.nextText();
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
        // The order here must match the reads in createFromParcel. All three values are strings,
        // so swapping two writes would silently swap the values on the reading side.
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(url);
    }
}
