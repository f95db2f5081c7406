package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Represents the ToDo component.
 */
public interface IToDoComponentAPI extends IComponentAPI {

    /**
     * Launches a to do item.
     *
     * @param context the patient context.
     * @param callingActivity the calling context.
     * @param dataCatalogItemId the item id that this is being called from.
     * @param flowSheetIdToolbar the id associated with the toolbar from flow sheets
     * @param flowSheetIdCard the id associated with the card controls from flow sheets
     * @param propDocRecno the record number
     */
    void launchToDoItem(PatientContext context, Context callingActivity, String dataCatalogItemId, String flowSheetIdToolbar, int flowSheetIdCard, int propDocRecno);

    /**
     * Checks access to toDo for a specific encounter.
     *
     * @param patientContext an authenticated PatientContext.
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkToDoAccessForEncounter(PatientContext patientContext);

    /**
     * Creates the ToDo fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return the ToDo fragment
     */
    Fragment createToDoFragment(PatientContext patientContext, Context context);

    /**
     * Creates the ToDo list fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return the ToDo list fragment
     */
    Fragment createToDoListFragment(PatientContext patientContext, Context context);

    /**
     * Creates the ToDo home fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @return the ToDo home fragment
     */
    Fragment createToDoHomeFragment(PatientContext patientContext, Context context);

    /**
     * Creates a ToDo card fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param context the calling context
     * @param flowSheetIdToolbar the id associated with the toolbar from flow sheets
     * @param flowSheetIdCard the id associated with the card controls from flow sheets
     * @return the ToDo card fragment
     */
    Fragment createToDoCardFragment(PatientContext patientContext, Context context, String flowSheetIdToolbar, String flowSheetIdCard);

    /**
     * Checks access to ToDo.
     *
     * @param patientContext an authenticated PatientContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkToDoAccess(PatientContext patientContext);

    /**
     * Checks visibility of ToDo.
     *
     * @param patientContext authenticated patient context
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkToDoVisibility(PatientContext patientContext);

    /**
     * Checks whether ToDo is enabled.
     *
     * @param patientContext an authenticated PatientContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkToDoEnabled(PatientContext patientContext);

    /**
     * Check the permissions for the To Do List feature.
     *
     * @return ComponentAccessResult indicating whether the users access is correct for the To Do List
     */
    ComponentAccessResult checkToDoPermissions(PatientContext patientContext);

    /**
     * Creates the ToDo filtered fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param context The context to use
     * @param flagged whether to filter on flagged items
     * @return the ToDoFilteredFragment
     */
    Fragment createToDoFilteredFragment(PatientContext patientContext, Context context, boolean flagged);

    /**
     * Updates the flag or status of a ToDo item
     *
     * @param patientContext         an authenticated PatientContext
     * @param context                the context performing this event
     * @param dataCatalogItemId      Identifier of the data catalog item
     * @param encounterSerialNumber  the encounter serial number of the to do item
     * @param flagged                if this to do item is flagged
     */
    void toDoChangeFlagOrStatus(PatientContext patientContext, Context context, String dataCatalogItemId, String encounterSerialNumber,
                                boolean flagged);

    /**
     * Create and returns a new webfragment for the ToDo Tab
     * @param patientContext
     * @param context
     * @param dataCatalogItemId
     * @param externalEncounterId
     * @param encounterSerialNumber
     * @return the ToDo web fragment
     */
    MyChartWebViewFragment createToDoWebFragment(PatientContext patientContext, Context context, String dataCatalogItemId,  String externalEncounterId, int encounterSerialNumber);

    /**
     * Creates a ToDo detail web fragment.
     *
     * @param patientContext PatientContext with authentication metadata
     * @param context the calling context
     * @param dataCatalogItemId Identifier of the data catalog item
     * @param externalEncounterId the external encounter id for the to do item
     * @return the ToDo detail web fragment
     */
    MyChartWebViewFragment createToDoDetailWebFragment(PatientContext patientContext, Context context, String dataCatalogItemId, String externalEncounterId);

    /**
     * Builds ToDo arguments for the patient.
     *
     * @param patientContext - PatientContext with authentication metadata
     * @param caller - the caller context.
     * @param baseUrl - The base url from where to pick up the rest of the URL.
     * @param deepLinkData - The deep link data
     * @param isFinal - This component's isFinal value
     * @return The bundle that needs to be passed to MyChartWebViewFragment.
     */
    public Bundle buildToDoArgs(PatientContext patientContext, Context caller, String baseUrl, String deepLinkData, boolean isFinal);

    /**
     * Reports a to-do task's new status to the server, e.g. an education task's result (2: understood, 4: questions).
     */
    void updateTaskStatus(PatientContext patientContext, Context context, String taskId, String taskInstant, int taskType, int status);
}
