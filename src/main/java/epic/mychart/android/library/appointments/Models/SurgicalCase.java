/*
 * Holds a surgical case's description and its procedures. parseXml reads the description text and
 * hands the Procedures element to XmlParserHelper.read, whose SurgicalProcedure items are appended
 * to the list. The parcel form writes the description and then the typed list, which CREATOR reads
 * back in that order with SurgicalProcedure.CREATOR.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.XmlParserHelper;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A surgical case of an upcoming admission. As XML: Description and Procedures/Procedure.
 */
public class SurgicalCase implements IParcelable {
    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel source) {
            SurgicalCase surgicalCase = new SurgicalCase();
            surgicalCase.description = source.readString();
            // readTypedList fills the list that field initialization already created. It must come
            // after the description read to match the order in writeToParcel.
            source.readTypedList(surgicalCase.procedures, SurgicalProcedure.CREATOR);
            return surgicalCase;
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };

    private String description;
    /**
     * Final and created empty, so getProcedures never returns null. Parsing and unparcelling both
     * add to this same list, and getProcedures hands out this list itself.
     */
    private final List<SurgicalProcedure> procedures = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public List<SurgicalProcedure> getProcedures() {
        return procedures;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                case "description":
                    description = parser.nextText();
                    break;
                case "procedures":
                    // Appended with addAll, so a second Procedures element adds its items to those
                    // of the first instead of replacing them.
                    procedures.addAll(XmlParserHelper.read(parser, "Procedure", "Procedures", SurgicalProcedure.class).getItems());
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
        dest.writeString(description);
        dest.writeTypedList(procedures);
    }
}
