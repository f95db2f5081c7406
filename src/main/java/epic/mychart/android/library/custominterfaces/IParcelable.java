package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model that is Parcelable and reads itself from server XML.
 */
public interface IParcelable extends Parcelable {
    /**
     * Reads this object's fields from the parser until the end tag endTag.
     */
    void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException;
}
