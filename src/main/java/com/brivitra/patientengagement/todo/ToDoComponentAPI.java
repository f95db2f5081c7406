/*
 * Of the to-do component's operations, only updateTaskStatus does any work. It sends a task's ID,
 * instant, type and status to the server in a signed-in call. The five access, visibility, enabled
 * and permission checks all return MISSING_SERVER_UPDATE whatever patient context they get. The
 * seven fragment factories and buildToDoArgs return null, and the two remaining void methods do
 * nothing, so callers must handle null results.
 */
package com.brivitra.patientengagement.todo;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The to-do component. It reports tasks' statuses to the server (UpdateTaskStatus); the app has no
 * to-do screens of its own, so it makes none and grants no access to them.
 */
public class ToDoComponentAPI implements IToDoComponentAPI {
    @Override
    public void updateTaskStatus(PatientContext patientContext, Context context, String taskId, String taskInstant, int taskType, int status) {
        // Without a patient context, an organization and a user there is no signed-in call to
        // make, so the method returns without sending anything or reporting back.
        if (patientContext == null || patientContext.getOrganization() == null || patientContext.getUser() == null) {
            return;
        }
        // The map holds Objects because taskType and status are ints, which are boxed as Integers.
        // The keys are the field names the UpdateTaskStatus request carries.
        Map<String, Object> request = new HashMap<>();
        request.put("TaskID", taskId);
        request.put("TaskInstant", taskInstant);
        request.put("TaskType", taskType);
        request.put("Status", status);
        // The response is typed as a String, but nothing here reads it or reacts to an error.
        GeneratedLoginWebServiceAPI.signedIn(patientContext, "UpdateTaskStatus", request, String.class).run();
    }

    /**
     * Does nothing; no to-do item is opened for any argument.
     */
    @Override
    public void launchToDoItem(PatientContext context, Context callingActivity, String dataCatalogItemId, String flowSheetIdToolbar, int flowSheetIdCard, int propDocRecno) {
    }

    @Override
    public ComponentAccessResult checkToDoAccessForEncounter(PatientContext patientContext) {
        // Returns the same result for every patient context, including null.
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    /**
     * Returns null; callers must not assume a fragment comes back.
     */
    @Override
    public Fragment createToDoFragment(PatientContext patientContext, Context context) {
        return null;
    }

    @Override
    public Fragment createToDoListFragment(PatientContext patientContext, Context context) {
        return null;
    }

    @Override
    public Fragment createToDoHomeFragment(PatientContext patientContext, Context context) {
        return null;
    }

    @Override
    public Fragment createToDoCardFragment(PatientContext patientContext, Context context, String flowSheetIdToolbar, String flowSheetIdCard) {
        return null;
    }

    @Override
    public ComponentAccessResult checkToDoAccess(PatientContext patientContext) {
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult checkToDoVisibility(PatientContext patientContext) {
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult checkToDoEnabled(PatientContext patientContext) {
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public ComponentAccessResult checkToDoPermissions(PatientContext patientContext) {
        return ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public Fragment createToDoFilteredFragment(PatientContext patientContext, Context context, boolean flagged) {
        return null;
    }

    @Override
    public void toDoChangeFlagOrStatus(PatientContext patientContext, Context context, String dataCatalogItemId, String encounterSerialNumber, boolean flagged) {
    }

    @Override
    public MyChartWebViewFragment createToDoWebFragment(PatientContext patientContext, Context context, String dataCatalogItemId, String externalEncounterId, int encounterSerialNumber) {
        return null;
    }

    @Override
    public MyChartWebViewFragment createToDoDetailWebFragment(PatientContext patientContext, Context context, String dataCatalogItemId, String externalEncounterId) {
        return null;
    }

    /**
     * Returns null, so callers must not unpack these arguments.
     */
    @Override
    public Bundle buildToDoArgs(PatientContext patientContext, Context caller, String baseUrl, String deepLinkData, boolean isFinal) {
        return null;
    }
}
