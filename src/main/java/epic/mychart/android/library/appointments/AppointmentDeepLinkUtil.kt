package epic.mychart.android.library.appointments

/**
 * Links to appointment screens.
 */
object AppointmentDeepLinkUtil {
    /**
     * The eCheck-In link's parameters for the appointment (contact serial number); the organization
     * only when one is given.
     */
    @JvmStatic
    fun createECheckInParameters(csn: String, isCsnEncrypted: Boolean, orgId: String?, isNativeCheckIn: Boolean, isExternal: Boolean): HashMap<String, String> {
        // The flags are written as the text "true" or "false".
        val params = hashMapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString(),
            "isNativeCheckIn" to isNativeCheckIn.toString(), "isExternal" to isExternal.toString())
        // A null orgId leaves the key out rather than writing a value for it.
        orgId?.let { params["orgId"] = it }
        return params
    }
}
