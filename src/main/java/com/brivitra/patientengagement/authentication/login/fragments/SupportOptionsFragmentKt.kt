@file:JvmName("SupportOptionsFragmentKt")

package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getSystemInfo
import com.brivitra.patientengagement.core.model.getUserInfo
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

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
