/*
 * Collects the appointments in the GetAppointments answer. parseXml finds the Appointments element
 * and lets XmlParserHelper.read turn each Appointment child into an Appointment, and the list
 * travels in a parcel as a typed list. AppointmentListViewModel filters these and places them in
 * its sections.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlParserHelper;
import epic.mychart.android.library.utilities.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to GetAppointments: the patient's appointments of the kind asked for.
 */
public class GetAppointmentsResponse implements IParcelable {
    /**
     * Starts empty and is never null, so an answer without Appointments gives an empty list. A
     * second Appointments element appends to the items of the first.
     */
    private final List<Appointment> appointments = new ArrayList<>();

    public List<Appointment> getAppointments() {
        return appointments;
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isBeforeEndTag(parser, eventType, tag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getTagName(parser).equalsIgnoreCase("Appointments")) {
                appointments.addAll(XmlParserHelper.read(parser, "Appointment", "Appointments", Appointment.class).getItems());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(appointments);
    }
}
