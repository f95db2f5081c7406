/*
 * Writes an XML request body through an XmlSerializer into a StringWriter, and puts every element
 * in the service's namespace. Callers must call startDocument first, then nest startTag/endTag
 * pairs or addElement calls, then call endDocument, and finally read the text with toString.
 */
package epic.mychart.android.library.utilities;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Builds a request's XML body in the service's namespace.
 */
public class XmlRequestBuilder {
    private final StringWriter writer = new StringWriter();
    private final XmlSerializer serializer = Xml.newSerializer();
    /**
     * The namespace is read on every tag, so all elements share it.
     */
    private final ServiceRequest.Service service;

    public XmlRequestBuilder(ServiceRequest.Service service) {
        this.service = service;
    }

    /**
     * Must come first: it attaches the serializer to the writer.
     */
    public void startDocument() throws IOException {
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
        // Binding the empty prefix makes the namespace the default one. Elements are written as
        // <Name> with an xmlns attribute on the root instead of a generated prefix.
        serializer.setPrefix("", service.getNamespace());
    }

    public void startTag(String name) throws IOException {
        serializer.startTag(service.getNamespace(), name);
    }

    public void addElement(String name, String value) throws IOException {
        startTag(name);
        // A null value leaves the element empty, for example <Id/>, instead of throwing.
        if (value != null) {
            serializer.text(value);
        }
        endTag(name);
    }

    public void endTag(String name) throws IOException {
        serializer.endTag(service.getNamespace(), name);
    }

    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    @Override
    public String toString() {
        // Returns whatever has been written so far. The body is complete only after endDocument,
        // which closes open tags and flushes the serializer.
        return writer.toString();
    }
}
