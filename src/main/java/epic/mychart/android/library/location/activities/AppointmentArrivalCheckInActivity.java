/*
 * Runs the arrival check-in workflow for one patient, starting from an intent built by
 * createCheckInIntent that carries the patient context and check-in data as parcelable extras. The
 * base class reads those extras and opens AppointmentCheckInFragment; if either is missing the
 * activity finishes. Leaving the workflow with no steps left tells the registered check-in
 * listener it was canceled, and destruction marks check-in as no longer in progress and as
 * finished in AppointmentLocationManager.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.AppointmentCheckInFragment;
import epic.mychart.android.library.location.models.CheckInData;

public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {
    /**
     * These keys must match between createCheckInIntent and readIntentExtras.
     */
    private static final String EXTRA_PATIENT_CONTEXT = "patientContext";
    private static final String EXTRA_CHECK_IN_DATA = "checkInData";

    private PatientContext patientContext;
    private CheckInData checkInData;

    /**
     * Creates the intent that starts {@link AppointmentArrivalCheckInActivity}
     * @param context Context
     * @param patientContext PatientContext
     * @param data Check In Data
     * @return Start Intent
     */
    public static Intent createCheckInIntent(Context context, PatientContext patientContext, CheckInData data) {
        Intent intent = new Intent(context, AppointmentArrivalCheckInActivity.class);
        intent.putExtra(EXTRA_PATIENT_CONTEXT, patientContext);
        intent.putExtra(EXTRA_CHECK_IN_DATA, data);

        return intent;
    }

    @Override
    public boolean isNavigationLocked() {
        return false;
    }

    @Override
    public Fragment getInitialFragment() {
        return AppointmentCheckInFragment.newInstance(patientContext, checkInData);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        // A missing extra leaves its field null, which onCreate then treats as a reason to finish.
        if (intent.hasExtra(EXTRA_PATIENT_CONTEXT)) {
            patientContext = intent.getParcelableExtra(EXTRA_PATIENT_CONTEXT);
        }

        if (intent.hasExtra(EXTRA_CHECK_IN_DATA)) {
            checkInData = intent.getParcelableExtra(EXTRA_CHECK_IN_DATA);
        }
    }

    @Override
    public UserContext getUserContext() {
        // The patient context doubles as the user context, so the base class takes the header
        // theme from its organization.
        return patientContext;
    }

    @Override
    public void onNoMoreSteps() {
        // Tell the in-progress listener, if any, that the workflow was canceled.
        AppointmentLocationManager.CheckInWorkflowListener listener = AppointmentLocationManager.getCheckInWorkflowListener();
        if (listener != null) {
            listener.didCancelCheckInWorkflow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked after super.onCreate, once readIntentExtras has run.
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These flags are set on every destroy, whether the workflow ended with a result or was
        // canceled.
        AppointmentLocationManager.setCheckInInProgress(false);
        AppointmentLocationManager.setCheckInFinished(true);
    }
}
