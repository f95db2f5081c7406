/*
 * Holds the name of one surgical procedure. parseXml reads it from the procedure's element, and
 * CREATOR reads it from a parcel that holds only that string. SurgicalCase builds its procedure
 * list from these objects, both when parsing and when unparcelling.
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
 * One procedure of a surgical case; as XML, its Name.
 */
public class SurgicalProcedure implements IParcelable {
    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel source) {
            SurgicalProcedure procedure = new SurgicalProcedure();
            procedure.name = source.readString();
            return procedure;
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            // Only a start tag whose normalized name is "name" is read. When there are several,
            // the last one wins; with none, the name stays null.
            if (eventType == XmlPullParser.START_TAG && MetadataUtil.normalize(XmlUtil.getTagName(parser)).equals("name")) {
                name = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the only value createFromParcel reads, so the two methods must
        // change together.
        dest.writeString(name);
    }
}
