package epic.mychart.android.library.utilities;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers for reading server XML with an XmlPullParser.
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    /** The current tag's name without a namespace prefix. */
    public static String getTagName(XmlPullParser xpp) {
        // A name without a prefix comes back whole: indexOf gives -1, so substring(0) is used.
        // "ns:Name" gives "Name".
        String name = xpp.getName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** Whether eventType is still inside the element that ends with endTag. */
    public static boolean isBeforeEndTag(XmlPullParser xpp, int eventType, String endTag) {
        // Stops at the end of the document as well, so a missing end tag cannot loop forever. Tag
        // names match without regard to case.
        return eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && getTagName(xpp).equalsIgnoreCase(endTag));
    }

    /**
     * Reads the key/value pairs up to endTag into map: each keyTag element names the key of the
     * valueTag element that follows it.
     */
    public static void readKeyValuePairs(String endTag, String keyTag, String valueTag, XmlPullParser xpp, Map<String, String> map)
            throws IOException, XmlPullParserException {
        // The key stays null until the first keyTag. A second valueTag after one key is stored
        // under the same key and replaces the first.
        String key = null;
        // Starts from the event after the current one, so call this with the parser on the
        // enclosing start tag.
        int eventType = xpp.next();
        while (isBeforeEndTag(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = getTagName(xpp);
                if (tagName.equalsIgnoreCase(keyTag)) {
                    // nextText leaves the parser on the element's end tag, so the next() below
                    // moves past it.
                    key = xpp.nextText();
                } else if (tagName.equalsIgnoreCase(valueTag)) {
                    // Other tags, and anything nested in them, are passed over.
                    map.put(key, xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }
}
