package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A model that the server sends as XML: it reads itself from the parser, which stands on its
 * start tag, up to the end tag named tag, and it can be put in a Parcel.
 */
public interface IParcelable extends Parcelable {
    void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException;
}
