package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the e-visit an appointment is linked to; as XML, its ReasonForVisit.
 */
public final class EVisitXmlReader {
    private EVisitXmlReader() {}

    /** With the parser on the start tag tag, reads up to its end tag. */
    public static EVisit parse(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String reasonForVisit = null;
        // Other child elements are skipped; a repeated ReasonForVisit keeps the last value.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && MetadataUtil.normalize(XmlUtil.getTagName(parser)).equals("reasonforvisit")) {
                reasonForVisit = parser.nextText();
            }
        }
        // An EVisit is returned even without a ReasonForVisit, with null as its reason.
        return new EVisit(reasonForVisit);
    }
}
