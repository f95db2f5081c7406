/*
 * Serves the visits component's entry points. Access is decided from the patient's security points
 * and, for deep links, from an organization feature check. Fragment factories then build the visit
 * pages and the PDF view. checkEncounterAccess gates createEncounterFragment, and the private
 * checkPastVisitAccess gates canHandleDeepLink. The other factories build their fragment or launch
 * bundle without checking access. Web pages are picked by name strings such as visitnotes and
 * visitsummary, which are passed through MyChartWebArgs.
 */
package com.brivitra.patientengagement.visits

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.visits.fragments.AvsPdfFragment
import com.brivitra.patientengagement.visits.fragments.VisitSummaryFragment

@Keep
internal class VisitsComponentAPI : IVisitsComponentAPI {

    companion object {
        private const val IS_EXTERNAL_PARAMETER = "isExternal"
        private const val PAGE_MODE_PARAMETER = "pageMode"
        private const val DENY_BEDSIDE_CLINICAL_NOTES_FLAG = "DENYBEDSIDECLINICALNOTES"
        private const val VISIT_SUMMARY_FLAG = "VISITSUMMARY"
        private const val ADMISSIONS_FLAG = "ADMISSIONS"
        private const val VISIT_NOTES_FLAG = "NOTESHARING"
        private const val PAST_VISIT_DETAILS_FLAG = "PASTVISITDETAILS"
        /**
         * These markers are matched as plain substrings anywhere in a deep link URL, not as parsed
         * query keys, so a path segment containing one also counts.
         */
        private const val H2G_ORG_ID_MARKER = "h2g_org_id"
        private const val EORG_ID_MARKER = "eorgid"
        private const val IS_EXTERNAL_MARKER = "isExternal"
    }

    override fun getPageModeParameterName(): String {
        return PAGE_MODE_PARAMETER
    }

    override fun getIsExternalParameterName(): String {
        return IS_EXTERNAL_PARAMETER
    }

    /**
     * Checks if encounter access is allowed for the current patient in the specified organization
     * This only requires the user to have access to a past encounter, which requires VISITSUMMARY to be true
     *
     * @param encounterContext
     * The EncounterContext containing all of the necessary parameters to check access.
     * @return
     * The ComponentAccessResult representing the state of users access to the component.
     */
    override fun checkEncounterVisitAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient

        return when {
            organization == null || patient == null -> // Patient or organization is not authenticated
                ComponentAccessResult.NOT_AUTHENTICATED
            !patient.hasSecurityPoint(VISIT_SUMMARY_FLAG) -> ComponentAccessResult.MISSING_SECURITY
            else -> ComponentAccessResult.ACCESS_ALLOWED
        }
    }

    /**
     * This check is stricter than checkEncounterVisitAccess. Besides needing authentication, it
     * requires NOTESHARING and either VISITSUMMARY or ADMISSIONS, and DENYBEDSIDECLINICALNOTES
     * blocks access outright. The conditions are tested in order, and the first one that fails
     * gives the result.
     */
    override fun checkEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult {
        val organization = encounterContext.organization
        val patient = encounterContext.patient

        return when {
			organization == null || patient == null -> // Patient or organization is not authenticated
				ComponentAccessResult.NOT_AUTHENTICATED
			// This passes only when the deny flag is absent and VISITSUMMARY or ADMISSIONS is
			// present. For example, a patient with ADMISSIONS and DENYBEDSIDECLINICALNOTES gets
			// MISSING_SECURITY here, before NOTESHARING is looked at.
			!(!patient.hasSecurityPoint(
					DENY_BEDSIDE_CLINICAL_NOTES_FLAG
				)
					&& (patient.hasSecurityPoint(VISIT_SUMMARY_FLAG)
					|| patient.hasSecurityPoint(ADMISSIONS_FLAG))) -> ComponentAccessResult.MISSING_SECURITY
			!patient.hasSecurityPoint(VISIT_NOTES_FLAG) -> ComponentAccessResult.MISSING_SECURITY
			else -> ComponentAccessResult.ACCESS_ALLOWED
		}
	}

    /**
     * A missing context, organization or patient gives NOT_AUTHENTICATED. After that, an
     * organization without MO_PAST_VISIT_DETAILS gives MISSING_SERVER_UPDATE before any security
     * point is read. Access then needs PASTVISITDETAILS together with VISITSUMMARY or ADMISSIONS.
     */
    private fun checkPastVisitAccess(patientContext: PatientContext?): ComponentAccessResult {
        if (patientContext == null || patientContext.organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
        val patient = patientContext.patient ?: return ComponentAccessResult.NOT_AUTHENTICATED
        val organization = patientContext.organization ?: return ComponentAccessResult.NOT_AUTHENTICATED
        if (!organization.isFeatureAvailable(SupportedFeature.MO_PAST_VISIT_DETAILS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE
        }
        val hasPastVisitDetails = patient.hasSecurityPoint(PAST_VISIT_DETAILS_FLAG)
        val hasVisitSummary = patient.hasSecurityPoint(VISIT_SUMMARY_FLAG)
        val hasAdmissions = patient.hasSecurityPoint(ADMISSIONS_FLAG)
        return if (hasPastVisitDetails && (hasVisitSummary || hasAdmissions)) {
            ComponentAccessResult.ACCESS_ALLOWED
        } else ComponentAccessResult.MISSING_SECURITY
    }

    /**
     * Without past visit access, every link is declined, including a null one.
     */
    override fun canHandleDeepLink(
        patientContext: PatientContext?, deepLinkUrl: String?
    ): Boolean {
        if (checkPastVisitAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return false
        }
        // A null link, or one with no org or isExternal marker, is accepted as it is. A link
        // carrying any marker is accepted only when it has a non-empty pageMode query parameter.
        // For example, x?eorgid=5&pageMode=detail passes, but x?eorgid=5 does not.
        if (deepLinkUrl == null || !(deepLinkUrl.contains(H2G_ORG_ID_MARKER) || deepLinkUrl.contains(
                EORG_ID_MARKER
            ) || deepLinkUrl.contains(IS_EXTERNAL_MARKER))) {
            return true
        } else {
            val uri = Uri.parse(deepLinkUrl)
            val mode = uri.getQueryParameter(PAGE_MODE_PARAMETER)
            return !StringUtils.isNullOrEmpty(mode)
        }
    }

    /**
     * Returns null instead of a fragment when the context or its encounter is missing, or when
     * checkEncounterAccess refuses. Otherwise it opens the visitnotes page with the encounter
     * identifier as the csn parameter.
     */
    override fun createEncounterFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment? {
        if (encounterContext == null) {
            return null
        }
        val encounter = encounterContext.encounter ?: return null
        val accessResult: ComponentAccessResult = checkEncounterAccess(encounterContext)
        if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
            return null
        }
        val args: MutableList<Parameter> = ArrayList()
        args.add(Parameter("csn", encounter.identifier))
        return MyChartWebViewFragment.createWebFragment(
            MyChartWebArgs(
                encounterContext, encounterContext, encounterContext, "visitnotes", args
            ), null, activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE
        )
    }

    override fun createEncounterFragmentWithHeader(
        encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?
    ): Fragment {
        // Builds the fragment without any access check here, so callers that need one must run it
        // first.
        return VisitSummaryFragment.newInstance(encounterContext, showHeader, activityTitle)
    }

    override fun createPatientFragment(patientContext: PatientContext, activityTitle: String?): Fragment {
        return MyChartWebViewFragment.createWebFragmentRefreshing(
            MyChartWebArgs(
                patientContext, patientContext, "visitsummary", null
            ), null, activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE, true
        )
    }

    /**
     * Gives the same visitsummary page, close button and refresh flag as createPatientFragment,
     * but passes encodedParameters and returns a bundle instead of a fragment.
     */
    override fun createLaunchArguments(
        patientContext: PatientContext,
        context: Context,
        activityTitle: String?,
        encodedParameters: List<*>
    ): Bundle {
        val webViewArgs = MyChartWebArgs(
            patientContext, patientContext, "visitsummary", encodedParameters
        )
        val args = Bundle()
        // The keys are written as literal strings, so they only take effect if they equal the keys
        // used by whatever reads this bundle.
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webViewArgs)
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.value)
        args.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true)
        args.putString("MyChartWebViewFragment.KEY_TITLE", activityTitle)
        return args
    }

    override fun createDcsFragment(
        patientContext: PatientContext?, dcsID: String, orgID: String?
    ): Fragment {
        // Both titles are passed as empty strings, so getPdfTitle in AvsPdfFragment falls back to
        // the attachment's own title.
        return AvsPdfFragment.newInstance(patientContext, dcsID, orgID, "", "")
    }
}
