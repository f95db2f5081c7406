package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.mychartweb.Parameter

/**
 * The appointment the patient has just scheduled (its contact serial number), which the list shows
 * in its own section until it is cleared.
 */
class JustScheduledDetails(val csn: String) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes only the CSN, which createFromParcel reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(csn)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JustScheduledDetails> {
            // The CSN must have been written; a null string makes !! throw NullPointerException.
            override fun createFromParcel(source: Parcel) = JustScheduledDetails(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<JustScheduledDetails>(size)
        }

        /** From a link's query parameters (Parameters): its "csn"; null without one. */
        fun fromQueryParameters(parameters: ArrayList<*>?): JustScheduledDetails? =
            parameters?.filterIsInstance<Parameter>()?.firstOrNull { it.name == "csn" && !it.value.isNullOrEmpty() }
                ?.let { JustScheduledDetails(it.value) }
    }
}
