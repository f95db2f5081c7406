/*
 * Holds an appointment's copay amount as text. parseXml fills it from the element named by tag,
 * and CREATOR fills it from a parcel. Both parcel methods carry the one string in the same
 * position, so a parcelled Copay comes back with the same amount.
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
 * The copay due for an appointment; as XML, its Amount.
 */
public class Copay implements IParcelable {
    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel source) {
            Copay copay = new Copay();
            copay.amount = source.readString();
            return copay;
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };

    private String amount;

    public String getAmount() {
        return amount;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Steps event by event until XmlUtil.isBeforeEndTag reports the end of tag. Only a start
        // tag whose normalized name is "amount" is read, a later one replaces an earlier one, and
        // other elements are stepped over.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && MetadataUtil.normalize(XmlUtil.getTagName(parser)).equals("amount")) {
                // nextText leaves the parser on the amount's end tag, so the loop resumes after
                // it; with no amount element the field stays null.
                amount = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
    }
}
