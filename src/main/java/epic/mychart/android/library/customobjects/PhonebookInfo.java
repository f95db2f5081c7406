package epic.mychart.android.library.customobjects;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.XmlUtil;

/**
 * A phonebook: the organizations (customers) the app can sign in to. Its XML is
 * {@code <Phonebook><Customer>…</Customer>…</Phonebook>}, each Customer read by WebServer.parseXml.
 */
public class PhonebookInfo {
    private final ArrayList<WebServer> servers = new ArrayList<>();

    /**
     * This is the live list, not a copy, so changes to it change this phonebook.
     */
    public ArrayList<WebServer> getServers() {
        return servers;
    }

    /**
     * Reads from the event after the current one until endTag closes. Each Customer start tag
     * becomes a WebServer, and all other elements are skipped. Servers build up across calls,
     * because the list is never cleared.
     */
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtil.isBeforeEndTag(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(xpp).equalsIgnoreCase("Customer")) {
                WebServer server = new WebServer();
                // Passing Customer as the end tag lets the server read only its own element.
                server.parseXml(xpp, "Customer");
                servers.add(server);
            }
            eventType = xpp.next();
        }
    }
}
