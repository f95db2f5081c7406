package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getSystemInfo
import com.brivitra.patientengagement.core.model.getUserInfo
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The support options of an organization's login: its support phone, its support e-mail (whose
 * body is the issue's info, issueInfoMnemonic below) and its FAQ page, those
 * it has, each named and drawn by LoginHelper.populateMissingInfo and opened by its URI.
 */
class SupportOptionsFragment : DialogFragment() {
    var reportableIssue: ReportableIssue? = null
    var organization: OrganizationLogin? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // With no organization or no phonebook entry the dialog is an empty vertical layout, with
        // neither title nor options.
        val entry = organization?.phonebookEntry ?: return layout
        layout.addView(TextView(context).apply { text = getString(R.string.wp_login_support_options_title, entry.organizationName) })
        // Options keep the order phone, e-mail, FAQ. A null or blank value drops its option, so
        // only the title may show. In the e-mail body, "a b" is encoded as "a+b" and then
        // rewritten to "a%20b".
        listOfNotNull(
            entry.supportPhone?.takeIf { it.isNotBlank() }?.let { "tel:$it" },
            // The issue info is URL-encoded with "+" for spaces, which mail apps show as is.
            entry.supportEmail?.takeIf { it.isNotBlank() }?.let { "mailto:$it?body=" + issueInfoMnemonic().replace("+", "%20") },
            entry.faqUrl?.takeIf { it.isNotBlank() }
        ).forEach { uri ->
            val feature = LoginHelper.populateMissingInfo(context, LoginFeature(null, uri, 0))
            // The feature is built with a null name and icon id 0, so its label and icon come only
            // from populateMissingInfo.
            layout.addView(TextView(context).apply {
                text = feature.name
                // An icon that is not a LocalImageDataSource leaves the row without a start
                // drawable.
                setCompoundDrawablesRelativeWithIntrinsicBounds((feature.icon as? LocalImageDataSource)?.drawable, null, null, null)
                setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(feature.uri))) }
            })
        }
        return layout
    }
}

/**
 * Return the user and system info of the reportable issue, URL-encoded for use as a mnemonic.
 **/
internal fun SupportOptionsFragment.issueInfoMnemonic(localize: Boolean = false): String =
    context?.let { context ->
        (reportableIssue ?: ReportableIssue(context, organization?.phonebookEntry)).let {
            // Builds a fresh ReportableIssue from the organization when none is set; returns an
            // empty string when detached. Both info blocks are wrapped in newlines before
            // encoding, so spaces come out as "+".
            URLEncoder.encode(
                "\n${it.getUserInfo(context, localize)}\n" +
                        "${it.getSystemInfo(context, localize)}\n",
                StandardCharsets.UTF_8.toString(),
            )
        }
    } ?: ""
