package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

/**
 * The patient's arrival at appointments: the arrival (self check-in) screen, and whether the
 * watched appointments must be looked up again.
 */
public final class AppointmentLocationManager {
    private static boolean needsUpdate;

    private AppointmentLocationManager() {}

    /** After appointments change (e.g. one is canceled), the watched ones are looked up again. */
    public static void setNeedsUpdate(boolean needsUpdate) {
        AppointmentLocationManager.needsUpdate = needsUpdate;
    }

    /**
     * The arrival check-in for the appointment (its contact serial number), on the portal's
     * check-in page; null when nobody is signed in.
     */
    public static Intent createArrivalIntent(Context context, String csn, MonitoredForArrivalAppointment appointment, PatientAccess patient,
                                             boolean isFromNotification, boolean isUserInitiated) {
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN.getFeatureString(), null,
                new Parameter("csn", csn));
    }
}
