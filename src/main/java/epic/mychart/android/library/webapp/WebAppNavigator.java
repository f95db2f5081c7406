package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

/**
 * Moves the open portal pages to the patient the session switched to: they load again for the
 * session's current patient.
 */
public class WebAppNavigator {
    /**
     * Every open web view is refreshed; none is given a patient directly.
     */
    public static void switchToPatient(Context context, int patientIndex) {
        WebViewUtil.refreshWebViews(context);
    }

    /**
     * Takes the same path as any other patient.
     */
    public static void switchToRestrictedPatient(Context context, int patientIndex) {
        switchToPatient(context, patientIndex);
    }
}
