package epic.mychart.android.library.utilities;

import android.util.Xml;

import epic.mychart.android.library.custominterfaces.IParcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the server's XML answers into IParcelable models. Element names are matched without their
 * namespace prefix and without case.
 */
public final class XmlParserHelper {
    private XmlParserHelper() {}

    /**
     * Parses a whole answer whose model element is rootTag. Null when the XML cannot be read or has
     * no such element.
     */
    public static IParcelable parseResponse(String xml, String rootTag, Class<? extends IParcelable> modelClass) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(xml));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(parser).equalsIgnoreCase(rootTag)) {
                    IParcelable model = modelClass.getDeclaredConstructor().newInstance();
                    model.parseXml(parser, rootTag);
                    return model;
                }
            }
        } catch (IOException | XmlPullParserException | ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
