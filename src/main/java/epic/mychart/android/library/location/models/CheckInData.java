/*
 * Holds what one check-in refers to: an appointment's serial number, a patient index and an
 * optional location name. It travels between Android components as a Parcelable. The patient is
 * stored as an index and resolved against the session only when getPatient is called.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionState;

/**
 * What a check-in is for: the appointment (its contact serial number), the patient (by index in the
 * session's patient list) and where the patient arrives, if known.
 */
public class CheckInData implements Parcelable {
    private final String appointmentId;
    /**
     * The patient's position in the session's patient list, not the patient object, so only this
     * int goes into the parcel.
     */
    private final int patientIndex;
    private final String locationName;

    public CheckInData(String appointmentId, int patientIndex, String locationName) {
        this.appointmentId = appointmentId;
        this.patientIndex = patientIndex;
        this.locationName = locationName;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public PatientAccess getPatient() {
        // The index is looked up in the session on every call, so the result depends on the
        // session's patient list at call time.
        return SessionState.getPatientAccessAt(patientIndex);
    }

    public String getLocationName() {
        return locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as string, int, string, and createFromParcel must read them back in
        // that same order.
        dest.writeString(appointmentId);
        dest.writeInt(patientIndex);
        dest.writeString(locationName);
    }

    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the reads run in the order
            // writeToParcel wrote the fields.
            return new CheckInData(source.readString(), source.readInt(), source.readString());
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };
}
