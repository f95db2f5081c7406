package epic.mychart.android.library.utilities;

import android.util.Xml;

import epic.mychart.android.library.custominterfaces.IParcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's XML answers into IParcelable models. Element names are matched without their
 * namespace prefix and without case.
 */
public final class XmlParserHelper {
    /** The models read from one list element. */
    public static final class ItemList<T> {
        private final List<T> items = new ArrayList<>();

        public List<T> getItems() {
            return items;
        }
    }

    private XmlParserHelper() {}

    /** The URI of the server's XML namespace, as its elements carry it (the 2014 services', the only one). */
    public static String getNamespaceUri(CustomAsyncTask.Namespace namespace) {
        // The same URI for every argument.
        return "urn:Epic-com:MyChartMobile.2014.Services";
    }

    public static boolean isEmptyElement(XmlPullParser parser) throws XmlPullParserException {
        return parser.isEmptyElementTag();
    }

    /**
     * With the parser on the start tag listTag, reads every itemTag child into a new model.
     */
    public static <T extends IParcelable> ItemList<T> read(XmlPullParser parser, String itemTag, String listTag, Class<T> modelClass)
            throws IOException, XmlPullParserException {
        ItemList<T> list = new ItemList<>();
        // The first next() moves past listTag's start tag. The loop ends at listTag's end tag.
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, listTag); eventType = parser.next()) {
            // Only itemTag children become models; other children are passed over. Names are
            // compared without case.
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(parser).equalsIgnoreCase(itemTag)) {
                try {
                    // Each model needs a constructor with no arguments. A reflection failure is
                    // raised as a parse error.
                    T item = modelClass.getDeclaredConstructor().newInstance();
                    // The loop goes on from wherever parseXml leaves the parser.
                    item.parseXml(parser, itemTag);
                    list.items.add(item);
                } catch (ReflectiveOperationException e) {
                    throw new XmlPullParserException(e.toString());
                }
            }
        }
        return list;
    }

    /**
     * With the parser at eventType on the start tag tag, adds the text of each child element.
     */
    @SuppressWarnings("unchecked")
    public static void readList(XmlPullParser parser, int eventType, List list, String tag) throws IOException, XmlPullParserException {
        // A do-while, so the event passed in is examined before the parser moves.
        do {
            // Every child is read; only tag's own start tag is skipped. nextText throws on a child
            // that holds elements.
            if (eventType == XmlPullParser.START_TAG && !XmlUtil.getTagName(parser).equalsIgnoreCase(tag)) {
                list.add(parser.nextText());
            }
            eventType = parser.next();
        } while (XmlUtil.isBeforeEndTag(parser, eventType, tag));
    }

    /**
     * Parses a whole answer whose model element is rootTag. Null when the XML cannot be read or has
     * no such element.
     */
    public static IParcelable parseResponse(String xml, String rootTag, Class<? extends IParcelable> modelClass) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces processed, tag names come without their prefix, as the name matching
            // expects.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(xml));
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                // The first rootTag element at any depth; any later ones are ignored.
                if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(parser).equalsIgnoreCase(rootTag)) {
                    IParcelable model = modelClass.getDeclaredConstructor().newInstance();
                    model.parseXml(parser, rootTag);
                    return model;
                }
            }
        } catch (IOException | XmlPullParserException | ReflectiveOperationException e) {
            // Errors are only printed; the caller just gets null.
            e.printStackTrace();
        }
        return null;
    }
}
