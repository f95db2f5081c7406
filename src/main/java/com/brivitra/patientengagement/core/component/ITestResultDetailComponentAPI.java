package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Represents the result detail component.
 */
public interface ITestResultDetailComponentAPI extends IComponentAPI {

    /**
     * Creates a new test result detail intent.
     *
     * @param patientContext PatientContext of the test result
     * @param encounterContext EncounterContext of the test result
     * @param context Context to get the detail for
     * @param title Topic title of the component
     * @param organizationInfo organization info for the org of the detail
     * @param testDate The date of the test that is being displayed.
     * @param orgUniqueId The id of the org that the result comes from.
     */
    Intent createTestResultDetailIntent(final PatientContext patientContext, EncounterContext encounterContext, final Context context, String title, String coSignOrderId, final IOrganizationInfo organizationInfo, final String testDate, final String orgUniqueId, boolean
            isDone);

    /**
     * Checks access to test result detail.
     *
     * @param patientContext authenticated PatientContext
     * @param organizationInfo organization info for the org of the detail
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkTestResultDetailAccess(PatientContext patientContext, final IOrganizationInfo organizationInfo);
}
