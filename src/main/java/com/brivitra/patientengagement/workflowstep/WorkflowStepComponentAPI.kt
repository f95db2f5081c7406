/*
 * Gives access to an encounter's workflow step only when both its patient and its encounter are
 * present. The step's fragment is built only when that check passes.
 */
package com.brivitra.patientengagement.workflowstep

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepFragment

/**
 * The workflow step of an encounter: the cards of its widgets.
 */
class WorkflowStepComponentAPI : IWorkflowStepComponentAPI {
    /** A patient's encounter has its workflow steps. */
    override fun checkWorkflowAccess(encounterContext: EncounterContext?): ComponentAccessResult =
        if (encounterContext?.patient == null || encounterContext.encounter == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED

    /**
     * Uses the same access check, so a context without a patient or an encounter gets null instead
     * of a fragment.
     */
    override fun createWorkflowStepFragment(encounterContext: EncounterContext): Fragment? =
        if (checkWorkflowAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED) WorkflowStepFragment.newInstance(encounterContext) else null
}
