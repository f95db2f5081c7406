/*
 * Each constant keeps the string resource ID of its menu name. getName resolves that ID with the
 * given context, so the name follows that context's language and resources.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Features of the app's menu, with the names shown for them.
 */
public enum BaseFeatureType {
    APPOINTMENTS_LIST(R.string.wp_feature_appointments_list),
    BILLING_ACCOUNTS_LIST(R.string.wp_feature_billing_accounts_list),
    PATIENT_ESTIMATES(R.string.wp_feature_patient_estimates),
    SYMPTOMCHECKER(R.string.wp_feature_symptom_checker);

    private final int nameResId;

    BaseFeatureType(int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
