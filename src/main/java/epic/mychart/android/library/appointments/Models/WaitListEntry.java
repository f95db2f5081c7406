package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The patient's place on the wait list for an earlier time of an appointment. As XML: ID and, once
 * an earlier time has opened up, OfferDateTime (ISO 8601), the time the patient may accept.
 */
public class WaitListEntry implements IParcelable {
    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel source) {
            WaitListEntry entry = new WaitListEntry();
            entry.id = source.readString();
            long offer = source.readLong();
            // writeToParcel writes -1 for no offer; any value of zero or less comes back as null.
            entry.offerDateTime = offer > 0L ? new Date(offer) : null;
            return entry;
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };

    private String id;
    private Date offerDateTime;
    /**
     * Not parceled: a restored entry has the device's default zone until setTimeZone is called
     * again.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    public String getId() {
        return id;
    }

    /** The earlier time offered; null while there is no offer. */
    public Date getOfferDateTime() {
        return offerDateTime;
    }

    /** The zone of the entry's appointment, in which its offer is shown; the device's until its list sets it. */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // Only start tags matter; unknown elements are skipped and a repeated element keeps
            // its last value.
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                case "id":
                    id = parser.nextText();
                    break;
                case "offerdatetime":
                    offerDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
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
        dest.writeString(id);
        // -1 stands for no offer, which createFromParcel turns back into null.
        dest.writeLong(offerDateTime == null ? -1L : offerDateTime.getTime());
    }
}
