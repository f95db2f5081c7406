/*
 * Contract for a component that checks whether a workflow step may open for an encounter and
 * builds its fragment.
 */
package com.brivitra.patientengagement.core.component

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext

interface IWorkflowStepComponentAPI : IComponentAPI {
    fun checkWorkflowAccess(encounterContext: EncounterContext?): ComponentAccessResult
    fun createWorkflowStepFragment(encounterContext: EncounterContext): Fragment?
}
