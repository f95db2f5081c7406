package com.brivitra.patientengagement.workflowstep.models

/**
 * The step of the encounter's workflow the patient is at; the widget cards are all that is shown of it.
 */
internal class CurrentStep
