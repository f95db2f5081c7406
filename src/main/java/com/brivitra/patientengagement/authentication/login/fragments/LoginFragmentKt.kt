@file:JvmName("LoginFragmentKt")

package com.brivitra.patientengagement.authentication.login.fragments

import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.extensions.withLabel
import com.brivitra.patientengagement.core.extensions.withSuffix
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getAppInfo
import com.brivitra.patientengagement.core.model.getDeviceInfo
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

private const val EPIC_SUPPORT_EMAIL = "helpdesk@support.example"

/**
 * Builds the support e-mail body: cached help text, app info, favorited organizations and device
 * info, URL-encoded for a mailto query.
 */
internal fun LoginFragment.getEmailEpicBody(): String
{
    // Returns an empty body when the fragment is detached.
    val context = context ?: return ""
    val reportableIssue = ReportableIssue()
    val body = "${_emailEpicContent}\n\n${reportableIssue.getAppInfo(context)}\n" +
            getLabeledListOfFavoriteOrgs() +
            "\n${reportableIssue.getDeviceInfo(context)}"
    // URLEncoder turns spaces into "+", which mail clients show literally in a mailto body, so
    // they are rewritten as "%20"; "a b" becomes "a%20b".
    return URLEncoder.encode(body, StandardCharsets.UTF_8.toString()).replace("+", "%20")
}

internal fun LoginFragment.getLabeledListOfFavoriteOrgs(): String
{
    val context = context ?: return ""
    val favoritedOrgs = _loginModel.getFavoritedOrgs(context)
    // With no favorites a localized placeholder is used instead of an empty list.
    return if (favoritedOrgs.isEmpty()) {
        LocaleUtil.getLocalizedContext(context).getString(R.string.wp_login_email_help_no_favorite_orgs)
    } else {
        // Each org becomes one indented bullet, e.g. "    - Name(123)", followed by a newline and
        // then labeled.
        favoritedOrgs.joinToString("\n") { "${it.orgName}(${it.orgId})" }
            .prependIndent("    - ")
            .withSuffix("\n")
            .withLabel(context, R.string.wp_login_email_help_favorite_orgs_label, PELocale.Companion.getLabelLocale())
    }
}

/* Shows a dialog offering the FAQ page or an e-mail to support. */
internal fun LoginFragment.launchEmailEpic() {
    // Attempt to prime the _emailEpicContent cache for later use
    loadEmailEpicContent()


    // trimIndent strips the common leading whitespace, leaving the bullets and the blank line
    // between paragraphs in place.
    val emailEpicExplanationMessage = """
        ${getString(R.string.wp_login_email_popup_message_p1)}
         • ${getString(R.string.wp_login_email_popup_topic_login)}
         • ${getString(R.string.wp_login_email_popup_topic_userpass)}
         • ${getString(R.string.wp_login_email_popup_topic_signup)}
         • ${getString(R.string.wp_login_email_popup_topic_proxyaccess)}
         • ${getString(R.string.wp_login_email_popup_topic_visibleinfo)}
         
         ${getString(R.string.wp_login_email_popup_message_p2)}
    """.trimIndent()

    AlertUtil.makeAlert(
        requireContext(), emailEpicAlertDialogTheme, null,
        emailEpicExplanationMessage, true)
    .apply {
        setNeutralButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_FAQ_button)) { _, _ ->
            WebUtil.openUrl(this@launchEmailEpic.requireContext(), "https://support.example/Help", defaultTheme)
        }

        setPositiveButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_email_button)) { _, _ ->
            val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse(buildString {
                append("mailto:")
                append(EPIC_SUPPORT_EMAIL)

                append("?subject=")
                append(LocaleUtil.getLocalizedContext(this@launchEmailEpic.requireContext()).getString(R.string.wp_login_email_help_subject, "MyChart"))

                append("&body=")
                append(getEmailEpicBody())
            }))
            // The body is built when the button is tapped, so it uses whatever content
            // loadEmailEpicContent has cached by then.
            this@launchEmailEpic.requireContext().startActivity(emailIntent)
        }

        // A null listener makes the back button just dismiss the dialog.
        setNegativeButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_back_button), null)
    }.show(childFragmentManager, null)
}

internal fun LoginFragment.setStatusBarColor(selectedOrg: OrganizationLogin?) {
    (activity as? PreloginActivity)?.let {
        // With no selected organization the status bar uses the default theme's color.
        if (selectedOrg != null) {
            it.setStatusBarColor(
                selectedOrg.loginTheme.getBrandedColor(requireContext(),
                    IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
        } else {
            it.setStatusBarColor(
                defaultTheme.getBrandedColor(requireContext(),
                    IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
            )
        }
    }
}
