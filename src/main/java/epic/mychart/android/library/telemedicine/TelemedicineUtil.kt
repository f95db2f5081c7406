package epic.mychart.android.library.telemedicine

import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.utilities.SessionState

/**
 * Video visits.
 */
object TelemedicineUtil {
    /** Video visits with providers at other organizations: the server links organizations (Happy Together). */
    @JvmStatic
    fun isXorgFeatureAvailable(): Boolean = SessionState.hasFeature2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)
}
