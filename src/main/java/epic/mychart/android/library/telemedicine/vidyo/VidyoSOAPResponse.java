package epic.mychart.android.library.telemedicine.vidyo;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.soapobjects.SoapFault;
import epic.mychart.android.library.soapobjects.SoapResponse;
import epic.mychart.android.library.utilities.SoapXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data object for interpreting the response to a SOAP call made directly to the MyChart Telemedicine Service.
 */
public class VidyoSOAPResponse implements IParcelable {
    /**
     * Both fields start as empty objects in the default constructor, so the getters never hand
     * back null after a parse that found neither tag.
     */
    private final SoapFault fault;
    private final SoapResponse conferenceResponse;

    /**
     * Default Constructor
     */
    public VidyoSOAPResponse() {
        fault = new SoapFault();
        conferenceResponse = new SoapResponse();
    }

    /**
     * Searches the given XmlPullParser for tags that correspond to the fields in this object and then parses them into
     * the actual field in this object.
     *
     * @param parser The XmlPullParser of current location.
     * @param endTag The tag of the parent object to parse till.
     * @throws XmlPullParserException if the XML cannot be parsed.
     * @throws IOException if reading from the parser fails.
     */
    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Get the first or next event
        int eventType = parser.next();

        // Start parsing loop
        while(SoapXmlParser.isInsideTag(parser, eventType, endTag)) {
            // If start tag
            if (eventType == XmlPullParser.START_TAG) {
                // Get name of tag
                String tagName = SoapXmlParser.getTagName(parser);

                // Look for Fault tag.
                if (tagName.equalsIgnoreCase("Fault")) {
                    // The child parser is given the tag name it stops at, so it consumes the Fault
                    // element and the outer loop goes on from its end.
                    fault.parse(parser, "Fault");
                }
                else if (tagName.equalsIgnoreCase("JoinConferenceResponse")) {
                    conferenceResponse.parse(parser, "JoinConferenceResponse");
                }
            }

            // Advancing at the bottom of the loop means a child parse that stops on its end tag is
            // stepped past before the next check.
            eventType = parser.next();
        }
    }

    /**
     * Get the fault within this object.
     * @return The fault object that was created by the response for this object.
     */
    public SoapFault getFault() {
        return fault;
    }

    /**
     * Gets if the user was able to join the conference requested.
     *
     * @return true if the conference was joined.
     */
    public boolean isConferenceJoined() {
        // False both when the server refused the join and when no JoinConferenceResponse tag
        // appeared, since the default response is not successful.
        return conferenceResponse.isSuccessful();
    }

    /*** Parcel Methods ***/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fault must be written before the response; the Parcel constructor reads them back in
        // this same order.
        parcel.writeParcelable(fault, flags);
        parcel.writeParcelable(conferenceResponse, flags);
    }

    public VidyoSOAPResponse(Parcel source) {
        // Reads are positional, so this order has to match writeToParcel exactly.
        this.fault = source.readParcelable(SoapFault.class.getClassLoader());
        this.conferenceResponse = source.readParcelable(SoapResponse.class.getClassLoader());
    }

    public static final Parcelable.Creator<VidyoSOAPResponse> CREATOR = new VidyoSOAPResponseCreator();
}
