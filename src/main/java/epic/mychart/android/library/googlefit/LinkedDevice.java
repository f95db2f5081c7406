/*
 * Holds one linked device as read from the organization's JSON (the SerializedName keys) and
 * carries it between Android components as a Parcelable. The parcel constructor reads the fields
 * in the order writeToParcel writes them: name, the Android flag as a byte, device type, account
 * id.
 */
package epic.mychart.android.library.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A device linked to the patient's record for syncing health data, as the organization lists it.
 * The account id names the device's link.
 */
public class LinkedDevice implements Parcelable {
    @SerializedName("Name") private String name;
    @SerializedName("IsAndroid") private boolean android;
    @SerializedName("DeviceType") private String deviceType;
    @SerializedName("AccountID") private String accountId;

    protected LinkedDevice(Parcel in) {
        name = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        android = in.readByte() != 0;
        deviceType = in.readString();
        accountId = in.readString();
    }

    public String getName() {
        return name;
    }

    public boolean isAndroid() {
        return android;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the write order without the same change in the parcel constructor would shift
        // every later field on read.
        dest.writeString(name);
        dest.writeByte((byte) (android ? 1 : 0));
        dest.writeString(deviceType);
        dest.writeString(accountId);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<LinkedDevice> CREATOR = new Creator<LinkedDevice>() {
        @Override
        public LinkedDevice createFromParcel(Parcel in) {
            return new LinkedDevice(in);
        }

        @Override
        public LinkedDevice[] newArray(int size) {
            return new LinkedDevice[size];
        }
    };
}
