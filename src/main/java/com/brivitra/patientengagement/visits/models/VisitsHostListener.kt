package com.brivitra.patientengagement.visits.models

/**
 * A screen hosting a visit's document, told when the document cannot be shown.
 */
interface VisitsHostListener {
    /**
     * Called when the document cannot be shown; the host shows an error and leaves.
     */
    fun showErrorAndExit()
}
