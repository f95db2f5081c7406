/*
 * Carries the check-in answer: an arrival status, whether eCheck-In may do the remaining steps,
 * and an optional message. parseXml fills these from child elements matched by name without regard
 * to case. The Parcelable pair copies them as the status's constant name, a 1/0 integer and the
 * message string, in that order.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The server's answer to CheckInAppointment: what the patient who has arrived does next (sit down,
 * or extra steps first, which eCheck-In may do), with the organization's message, if any.
 */
public class CheckInAppointmentResponse implements IParcelable {
    public enum ArrivalStatus {
        /** Checked in: the patient takes a seat. */
        SIT_DOWN,
        /** Steps are left before the visit. */
        EXTRA_STEPS
    }

    /**
     * Defaults to EXTRA_STEPS, so an answer with no ArrivalStatus element counts as having steps
     * left rather than as checked in.
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.EXTRA_STEPS;
    private boolean canEcheckIn;
    private String message;

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    /** Whether eCheck-In may do the steps left. */
    public boolean canEcheckIn() {
        return canEcheckIn;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType != XmlPullParser.START_TAG) {
                continue;
            }
            String name = XmlUtil.getTagName(parser);
            if (name.equalsIgnoreCase("ArrivalStatus")) {
                // valueOf needs the exact constant name, such as "SIT_DOWN". Any other text,
                // including a different case or surrounding whitespace, throws
                // IllegalArgumentException out of parseXml.
                arrivalStatus = ArrivalStatus.valueOf(parser.nextText());
            } else if (name.equalsIgnoreCase("CanECheckIn")) {
                // parseBoolean gives true only for "true" in any case; any other text, such as "1"
                // or "yes", gives false.
                canEcheckIn = Boolean.parseBoolean(parser.nextText());
            } else if (name.equalsIgnoreCase("Message")) {
                message = parser.nextText();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(arrivalStatus.name());
        // The boolean travels as an int, and createFromParcel treats only 1 as true.
        dest.writeInt(canEcheckIn ? 1 : 0);
        dest.writeString(message);
    }

    public static final Creator<CheckInAppointmentResponse> CREATOR = new Creator<CheckInAppointmentResponse>() {
        @Override
        public CheckInAppointmentResponse createFromParcel(Parcel source) {
            CheckInAppointmentResponse response = new CheckInAppointmentResponse();
            // The string read here was written by name(), so valueOf finds the matching constant.
            response.arrivalStatus = ArrivalStatus.valueOf(source.readString());
            response.canEcheckIn = source.readInt() == 1;
            response.message = source.readString();
            return response;
        }

        @Override
        public CheckInAppointmentResponse[] newArray(int size) {
            return new CheckInAppointmentResponse[size];
        }
    };
}
