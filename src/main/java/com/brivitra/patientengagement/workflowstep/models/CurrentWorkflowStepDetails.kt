package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * A model object that contains details about the current workflow step.
 */
internal data class CurrentWorkflowStepDetails(
    /**
     * Contains details about the current step.
     */
    @SerializedName(value = "CurrentStep")
    val currentStep: CurrentStep? = null,

    /**
     * Contains details about the widgets attached to the current step.
     */
    @SerializedName(value = "WorkflowStepWidgets")
    val workflowStepWidgets: ArrayList<WorkflowStepWidget> = ArrayList()
)
