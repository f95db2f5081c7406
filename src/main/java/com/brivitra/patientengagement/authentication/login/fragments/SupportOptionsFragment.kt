package com.brivitra.patientengagement.authentication.login.fragments

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.model.ReportableIssue

/** The support options of an organization's login; issueInfoMnemonic (SupportOptionsFragmentKt) describes the issue. */
class SupportOptionsFragment : Fragment() {
    var reportableIssue: ReportableIssue? = null
    var organization: OrganizationLogin? = null
}
