/*
 * Keeps the visit guide's DocumentUrl from the GetVisitGuide answer. The tag is matched without
 * regard to case while parseXml walks to the end of tag, and the parcel form is that one string.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The server's answer to GetVisitGuide: where the patient's visit guide (a PDF about the upcoming
 * visits) can be fetched.
 */
public class GetVisitGuideResponse implements IParcelable {
    private String documentUrl;

    public String getDocumentUrl() {
        return documentUrl;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // With no DocumentUrl element the URL stays null; with several, the last one read is
            // kept.
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(parser).equalsIgnoreCase("DocumentUrl")) {
                documentUrl = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(documentUrl);
    }
}
