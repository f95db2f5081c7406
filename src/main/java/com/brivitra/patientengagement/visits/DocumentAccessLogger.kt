package com.brivitra.patientengagement.visits

import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import epic.mychart.android.library.general.AuditEntry
import epic.mychart.android.library.utilities.AuditLogger

/**
 * Records in the session's audit trail that the patient opened a visit's document.
 */
class DocumentAccessLogger private constructor() {
    companion object {
        @JvmStatic
        val instance = DocumentAccessLogger()
    }

    /** The entry for the document of the encounter (its ID and name), seen in the app's build flavor. */
    fun createLogTask(patientContext: PatientContext?, buildFlavor: String, documentId: String, encounterId: String,
                      encounterName: String): Runnable = Runnable {
        // Nothing is logged until the returned Runnable runs, so the caller picks when and on
        // which thread the entry is written.
        AuditLogger.logEntry(AuditEntry(AuditUtil.LogType.ViewDocument, AuditUtil.CommandActionType.Get,
            "Document $documentId of encounter $encounterId ($encounterName) viewed in $buildFlavor", true))
    }
}
