package com.brivitra.patientengagement.workflowstep.models

import com.google.gson.annotations.SerializedName

/**
 * A model object that represents the response containing the current workflow step.
 */
internal data class GetCurrentWorkflowStepResponse(
    /**
     * Contains details about the current workflow step.
     */
    @SerializedName(value = "CurrentWorkflowStepDetails")
    val currentWorkflowStepDetails: CurrentWorkflowStepDetails? = null
)
