package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Scheduling a new appointment directly, on the portal's scheduling page.
 */
public final class ScheduleStartActivity {
    /** The screen scheduling starts from. */
    public enum Origin {
        APPOINTMENTS_ACTIVITY
    }

    /**
     * Used only through the static method, never as an instance.
     */
    private ScheduleStartActivity() {}

    /** Null when nobody is signed in. */
    public static Intent createIntent(Context context, Origin origin) {
        // Every origin opens the same direct scheduling feature through its deep link feature
        // string.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.DIRECT_SCHEDULE.getFeatureString(), null);
    }
}
