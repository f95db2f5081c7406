/*
 * Reads the server's AddDevice reply from XML into a status and a token, and writes both into a
 * Parcel. parseXml walks the children of the given tag and keeps only the "status" and "token"
 * elements. An unrecognized status text leaves the status null.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The server's answer to registering this device for secondary login: a status and, on success,
 * the device's token.
 */
public class AddDeviceResponse implements IParcelable {
    public enum Status {
        ADD_DEVICE_SUCCEEDED;

        /** Matches "ADD_DEVICE_SUCCEEDED" or "AddDeviceSucceeded"; anything else is null. */
        static Status fromString(String text) {
            // Underscores are dropped from both sides and the incoming text is trimmed. For
            // example, " add_device_succeeded " becomes "adddevicesucceeded", which matches
            // "ADDDEVICESUCCEEDED" ignoring case.
            for (Status status : values()) {
                if (status.name().replace("_", "").equalsIgnoreCase(text.replace("_", "").trim())) {
                    return status;
                }
            }
            return null;
        }
    }

    private Status status;
    private String token;

    public AddDeviceResponse() {}

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Moves event by event until XmlUtil reports the closing tag named by tag, so nested
        // elements are read only inside this response.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                // The tag name is normalized before the comparison. Any other tag is passed over,
                // and a repeated tag keeps its last value.
                switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                    case "status":
                        status = Status.fromString(parser.nextText());
                        break;
                    case "token":
                        token = parser.nextText();
                        break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The status is written by its enum name, or as null when unset, followed by the token.
        // Whatever reads it back must use the same order.
        dest.writeString(status == null ? null : status.name());
        dest.writeString(token);
    }
}
