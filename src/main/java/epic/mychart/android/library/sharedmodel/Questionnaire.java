package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A questionnaire the patient is asked to answer, such as one of an appointment's; the app counts
 * them and leaves their questions to the portal.
 */
public class Questionnaire implements IParcelable {
    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel source) {
            // No state crosses the parcel: writeToParcel writes nothing and this reads nothing, so
            // the two must change together.
            return new Questionnaire();
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Every event up to the end tag is consumed, so the caller's parser resumes after this
        // element.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // its questions stay on the server
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
