/*
 * Fetches a generated attachment for a document ID and shows it as a PDF in a child PdfFragment.
 * onCreate copies the newInstance arguments into fields. onCreateView shows a loading view and
 * starts the attachment request. The response either carries the PDF bytes itself or a URL, and a
 * URL triggers a second blob request. Once bytes arrive, showPdf hides the loading view, logs the
 * access, swaps in the child fragment and, for an encounter context, notifies MyChartNow. Request
 * and display failures all end in showErrorAndExit.
 */
package com.brivitra.patientengagement.visits.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.documents.GeneratedAttachmentWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI
import com.brivitra.patientengagement.core.utilities.documents.models.Attachment
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.visits.DocumentAccessLogger
import com.brivitra.patientengagement.visits.R
import com.brivitra.patientengagement.visits.models.VisitsHostListener

/**
 * Displays a specific PDF document.
 */
internal class AvsPdfFragment : Fragment(), IRemoteOrganizationSupport {

    companion object {
        private const val KEY_PATIENT_CONTEXT = "KEY_PATIENT_CONTEXT"
        private const val KEY_DCS_ID = "KEY_DCS_ID"
        private const val KEY_ORG_ID = "KEY_ORG_ID"
        private const val KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE"
        private const val KEY_ACTIVITY_TITLE = "KEY_ACTIVITY_TITLE"

        /**
         * Use this factory which will set the specific document title
         */
        fun newInstance(
            patientContext: PatientContext?, dcsID: String, organizationID: String?,
            documentTitle: String, activityTitle: String?
        ): AvsPdfFragment {
            val args = Bundle()
            args.putParcelable(KEY_PATIENT_CONTEXT, patientContext)
            args.putString(KEY_DCS_ID, dcsID)
            args.putString(KEY_ORG_ID, organizationID)
            args.putString(KEY_DOCUMENT_TITLE, documentTitle)
            args.putString(KEY_ACTIVITY_TITLE, activityTitle)
            val fragment = AvsPdfFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun isRemoteOrganizationSupported(): Boolean {
        return true
    }

    private var callback: VisitsHostListener? = null
    private var patientContext: PatientContext? = null
    private var dcsId: String? = ""
    private var orgId: String? = ""
    /**
     * Set in onCreate from whether orgId is non-empty, and sent as the remote-organization flag of
     * the attachment request.
     */
    private var hasOrgId = false
    private var documentTitle: String? = ""
    private var activityTitle: String? = ""
    private var loadingView: View? = null
    private var pdfFragment: PdfFragment? = null

    /**
     * The callback is not kept in the arguments, so an instance recreated by the system has none
     * until this is called again. Until then, errors take the toast-and-back path.
     */
    fun setCallback(callback: VisitsHostListener?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, so instances must
        // come from newInstance.
        patientContext = requireArguments().getParcelable(KEY_PATIENT_CONTEXT)
        dcsId = requireArguments().getString(KEY_DCS_ID)
        orgId = requireArguments().getString(KEY_ORG_ID)
        hasOrgId = !StringUtils.isNullOrEmpty(orgId)
        documentTitle = requireArguments().getString(KEY_DOCUMENT_TITLE)
        activityTitle = requireArguments().getString(KEY_ACTIVITY_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.avs_pdf_fragment, container, false)
        loadingView = layout.findViewById(R.id.wp_avs_pdf_fragment_loadingview)
        // The loading view stays visible until showPdf hides it. The error paths leave it showing
        // while they exit.
        loadingView?.visibility = View.VISIBLE
        val document = dcsId
        val organizationId = orgId
        val isRemoteOrg = hasOrgId
        // Both listeners are attached before run(), and each one routes its result back into this
        // fragment.
        GeneratedAttachmentWebServiceAPI
            .getInstance()
            .getGeneratedAttachment(patientContext, document, organizationId, isRemoteOrg, false, false)
            .setCompleteListener { response -> onDocumentResponse(response) }
            .setErrorListener { exception -> onDocumentError(exception) }
            .run()
        return layout
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraws the child PDF view after a configuration change. Before any PDF has been shown,
        // pdfFragment is null and nothing happens.
        pdfFragment?.refresh()
    }

    private fun sendAvsToMyChartNow() {
        // Only an EncounterContext carries an encounter, so with a plain PatientContext no
        // MyChartNow call is made.
        val encounterContext = patientContext as? EncounterContext
        if (encounterContext != null) {
            val component = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java
            )
            component?.openMyChartNowEncounter(
                requireContext(), encounterContext, "WB_AVS"
            )
        }
    }

    private fun logAccess(documentId: String?) {
        val applicationAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java
        )
        // If the application component is missing, the build flavor is logged as empty. A null
        // document ID skips logging entirely. For non-encounter contexts, the encounter id and
        // name are logged as empty strings.
        val buildFlavor = applicationAPI?.buildFlavor ?: ""
        if (documentId != null) {
            val encounterContext = patientContext as? EncounterContext
            val encounterId = encounterContext?.encounter?.identifier ?: ""
            val encounterName = encounterContext?.encounter?.displayName ?: ""
            val log = DocumentAccessLogger.instance
            val task = log.createLogTask(
                patientContext, buildFlavor, documentId, encounterId, encounterName
            )
            task.run()
        }
    }

    /**
     * If the attachment has neither data nor a url, neither branch runs and no further request is
     * made.
     */
    private fun onDocumentResponse(response: DocumentResponse) {
        val attachment = response.attachment
        val data = attachment.data
        if (data != null) {
            showPdf(data, attachment)
        } else if (attachment.url != null) {
            GeneratedBlobResourceWebServiceAPI
                .getInstance()
                .getBlobResource(patientContext, attachment.url, orgId)
                .setCompleteListener { bytes -> onBlobLoaded(bytes, attachment) }
                .setErrorListener { exception -> onBlobError(exception) }
                .run()
        }
    }

    private fun onBlobLoaded(byteArray: ByteArray, attachment: Attachment) {
        showPdf(byteArray, attachment)
    }

    /**
     * The exception detail is not used, and both request failures end in the same way.
     */
    private fun onBlobError(exception: WebServiceFailedException) {
        showErrorAndExit()
    }

    private fun onDocumentError(exception: WebServiceFailedException) {
        showErrorAndExit()
    }

    private fun showPdf(pdf: ByteArray, attachment: Attachment) {
        loadingView?.visibility = View.GONE
        // Access is logged before the viewer is built, so it is recorded even if displaying the
        // PDF then fails.
        logAccess(attachment.id)
        val pdfTitle = getPdfTitle(attachment)

        // Failure while building or committing the PDF viewer shows the error and leaves, through
        // the callback when there is one.
        try {
			val frag = PdfFragment.newInstance(requireContext(), pdf, pdfTitle, true).also {
				pdfFragment = it
			}
            childFragmentManager.beginTransaction().apply {
                this.replace(R.id.wp_avs_pdf_fragment, frag)
                commit()
            }
            // This is reached only after commit() returned without throwing, so a failed display
            // never notifies MyChartNow.
            sendAvsToMyChartNow()
        } catch (e: Exception) {
            showErrorAndExit()
        }
    }

    /**
     * Titles are tried in order: activity title, then document title, then the attachment title,
     * and otherwise null. For example, createDcsFragment passes two empty titles, so the
     * attachment title is used.
     */
    private fun getPdfTitle(attachment: Attachment): String? {
        if (!StringUtils.isNullOrEmpty(activityTitle)) {
            return activityTitle
        }
        return if (!StringUtils.isNullOrEmpty(documentTitle)) {
            documentTitle
        }
        else if (!StringUtils.isNullOrEmpty(attachment.title)) {
            attachment.title
        }
        else null
    }

    private fun showErrorAndExit() {
        // With no callback, this shows the generic server error toast and goes back through the
        // activity's back dispatcher. If the fragment is not attached to a ComponentActivity, it
        // does nothing.
        callback?.showErrorAndExit() ?: run {
            val sessionActivity = (activity as? ComponentActivity)
            if (sessionActivity != null) {
                Toast.makeText(sessionActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show()
                sessionActivity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
