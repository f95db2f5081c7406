/*
 * Stands for an eCheck-In step but carries no data: parseXml only consumes the step's XML, the
 * parcel form is empty, and CREATOR returns a fresh instance without reading anything.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * One step of an appointment's eCheck-In; the steps themselves are the portal's eCheck-In pages.
 */
public class ECheckInStep implements IParcelable {
    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel source) {
            return new ECheckInStep();
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // The empty loop still has to run, so that the parser moves past the whole step element to
        // its end tag; returning at once would leave the caller's parser inside the step.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // the step's pages stay on the server
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches createFromParcel reading nothing. A new field has to be added
     * to both, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
