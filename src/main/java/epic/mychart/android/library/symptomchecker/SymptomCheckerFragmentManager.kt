/*
 * Builds intents that show the symptom checker web page in a MyChartWebViewFragment hosted by
 * ComponentActivity, with a new instance of this manager attached to the fragment. The manager
 * then vets each navigation: certain URLs become native deep links through DeepLinkLauncher, and
 * the web workflow is ended or handed to the base class. Whether the page was opened for a
 * specific tree travels from the intent factory into the manager's savedState bundle, and
 * shouldOverrideWorkflow reads it back. The URL checks run in a fixed order, so the first rule
 * that matches decides the outcome.
 */
package epic.mychart.android.library.symptomchecker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.ContextProvider
import epic.mychart.android.library.appointments.AppointmentDeepLinkUtil
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkLauncher
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.telemedicine.TelemedicineUtil
import epic.mychart.android.library.utilities.MetadataUtil
import epic.mychart.android.library.utilities.SessionState
import epic.mychart.android.library.utilities.UriUtil

class SymptomCheckerFragmentManager() : MyChartWebViewFragmentManager() {

    /**
     * The launchedWithTree flag is stored in savedState, so shouldOverrideWorkflow can read it later.
     */
    constructor(launchedWithTree: Boolean) : this() {
        val bundle = Bundle()
        bundle.putBoolean(K_LaunchedWithTree, launchedWithTree)
        // Assigning a new bundle replaces whatever savedState held before, leaving the tree flag
        // as its only entry.
        savedState = bundle
    }

    // region Intent Factory
    companion object {
        private const val K_IsXorgFeatureAvailable = "isXorgFeatureAvailable"
        private const val K_ProviderBio = "providerbio"
        private const val K_LaunchedWithTree = "launchedWithTree"
        private const val K_TreeId = "treeid"
        private const val K_UrlCheckin = "echeckin"
        private const val K_UrlVisitsList = "visitslist"
        private const val K_UrlVisitDetails = "visitdetails"
        private const val K_UrlMode = "mode"
        private const val K_ModeMessages = "messages"
        private const val K_URLCsn = "csn"
        private const val K_EUrlCsn = "ecsn"

        @JvmStatic
        fun createSymptomCheckerIntent(context: Context): Intent
        {
            val params = ArrayList<Parameter>()
            // Boolean.toString sends the flag as the text "true" or "false".
            params.add(Parameter(K_IsXorgFeatureAvailable, TelemedicineUtil.isXorgFeatureAvailable().toString()))
            val featureName = BaseFeatureType.SYMPTOMCHECKER.getName(context)
            return buildIntent(context, params, featureName, launchedWithTree = false)
        }

        @JvmStatic
        fun createSymptomCheckerTreeIntent(context: Context, treeID: String, title: String): Intent
        {
            val params = ArrayList<Parameter>()
            params.add(Parameter(K_IsXorgFeatureAvailable, TelemedicineUtil.isXorgFeatureAvailable().toString()))
            params.add(Parameter(K_TreeId, treeID))
            // The caller's title is used as the screen header unless MetadataUtil.isNullOrEmpty
            // flags it, in which case the feature name is used.
            val header = if (!MetadataUtil.isNullOrEmpty(title)) title else BaseFeatureType.SYMPTOMCHECKER.getName(context)
            return buildIntent(context, params, header, launchedWithTree = true)
        }

        private fun buildIntent(context: Context, params: List<Parameter>, header : String, launchedWithTree : Boolean) : Intent {
            val contextProvider = ContextProvider.get()
            // The first user of the organization context is used. Each !! throws
            // NullPointerException on a null organization context, organization or user list, and
            // [0] throws on an empty user list.
            val userContext = contextProvider.getUserContext(
                ContextProvider.get().getOrganizationContext()!!.getOrganization()!!,
                ContextProvider.get().getOrganizationContext()!!.getUsers()!![0])
            val patientContext = ContextProvider.get().getPatientContext(SessionState.getWebServer(), SessionState.getAuthenticateResponse(), SessionState.getCurrentPatientAccess())
            val webContext = PEOrganizationInfo()
            val webParams = MyChartWebArgs(userContext!!, patientContext, "symptomchecker", params, webContext)
            // The new manager instance carries launchedWithTree into the fragment, so later
            // navigation callbacks see the flag for this launch.
            val fragment = MyChartWebViewFragment.createWebFragmentRefreshing(
                webParams, SymptomCheckerFragmentManager(launchedWithTree), header,
                MyChartWebViewFragment.ButtonStyle.CLOSE, true
            )
            return ComponentActivity.createIntent(context, fragment)
        }
    }
    // endregion

    // region Overrides
    override fun shouldOverrideWorkflow(
        mychartWebFragment: MyChartWebViewFragment,
        url: Uri?,
        isRedirect: Boolean
    ): Boolean {
        // Defaults to false when the no-argument constructor was used and savedState holds no flag.
        val launchedWithTree = savedState.getBoolean(K_LaunchedWithTree)
        // open provider bio in native context
        if (url?.getQueryParameter(K_ProviderBio).equals("true", ignoreCase = false)) {
            // Opens the same URL through the OPEN_URL deep link in "mychart" mode and returns true
            // without finishWorkflow, so the symptom checker page stays open behind it.
            DeepLinkLauncher.launchDeepLink(
                mychartWebFragment.requireContext(),
                DeepLinkLauncher.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.OPEN_URL,
                    hashMapOf(Pair("url", UriUtil.replaceQueryParameter(url, K_ProviderBio, "true").toString()), Pair("mode", "mychart"))
                )
            )
            return true
        }
        // These are substring tests on the whole lowercased URL, so a keyword anywhere in the
        // host, path or query matches. For example, ".../VisitsList.asp" sets
        // shouldOpenVisitsList. A null url makes all three false.
        val lowercaseUrl = url?.toString()?.lowercase()
        val shouldOpenCheckin = lowercaseUrl?.contains(K_UrlCheckin) ?: false
        val shouldOpenVisitsList = lowercaseUrl?.contains(K_UrlVisitsList) ?: false
        val shouldOpenVisitDetails = lowercaseUrl?.contains(K_UrlVisitDetails) ?: false
        // Only an exact, case-sensitive mode=messages matches, so mode=Messages falls through.
        val shouldOpenMessages = url?.getQueryParameter(K_UrlMode).equals(K_ModeMessages, ignoreCase = false)
        // The CSN becomes an empty string when the url is null or has no csn parameter, and the
        // deep links below still receive it.
        val contactCsn = url?.getQueryParameter(K_URLCsn) ?: ""

        // if SHOULD_OPEN_VISITS is true, launch native visits feature, then end workflow
        // the same goes for SHOULD_OPEN_VISIT_DETAILS, but we also want to pass the URL CSN to open up the details for that one
        // if SHOULD_OPEN_CHECKIN is true, launch native checkin feature, then end workflow
        if (shouldOpenVisitsList) {
            DeepLinkLauncher.launchDeepLink(
                mychartWebFragment.requireContext(),
                DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.VISITS, null)
            )
            mychartWebFragment.finishWorkflow()
            return true
        } else if (shouldOpenVisitDetails) {
            DeepLinkLauncher.launchDeepLink(
                mychartWebFragment.requireContext(),
                DeepLinkLauncher.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, hashMapOf(Pair(K_EUrlCsn, contactCsn))
                )
            )
            mychartWebFragment.finishWorkflow()
            return true
        } else if (shouldOpenCheckin) {
            val params = AppointmentDeepLinkUtil.createECheckInParameters(contactCsn, true, null, true, false)
            DeepLinkLauncher.launchDeepLink(
                mychartWebFragment.requireContext(),
                DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params)
            )
            mychartWebFragment.finishWorkflow()
            return true
        }
        else if (shouldOpenMessages) {
            // A missing emid is sent as an empty string rather than left out.
            val emid = url?.getQueryParameter("emid") ?: ""
            DeepLinkLauncher.launchDeepLink(
                mychartWebFragment.requireContext(),
                DeepLinkLauncher.buildDeepLink(
                    "epichttp://",
                    DeepLinkFeatureIdentifier.MESSAGE_DETAILS, hashMapOf(Pair("emid", emid))
                )
            )
            mychartWebFragment.finishWorkflow()
            return true
        }
        // Catch-all for SYM webpages that should link back to symptom checker home.
        if (launchedWithTree) {
            val path = url?.lastPathSegment?.lowercase()
            if (path.equals("symptomchecker", ignoreCase = false) ||
                    (url?.lastPathSegment?.lowercase().equals("inside.asp", ignoreCase = false) &&
                    MetadataUtil.isNullOrEmpty(url?.getQueryParameter("mode")))) {
                mychartWebFragment.finishWorkflow();
                return true
            }
        }

        // Any URL that no rule above matched is left to the base class, which decides for itself.
        return super.shouldOverrideWorkflow(mychartWebFragment, url, isRedirect)
    }

    override fun runAsyncAction(
        mychartWebFragment: MyChartWebViewFragment,
        listener: MyChartWebViewFragment.OnAsyncActionCompleteListener<*>?
    ) {
        // Tell the page that the mobile view is closing before running the default action.
        mychartWebFragment.runJavascript("$\$WPSelfTriageUtil.OnMobileClose()") {
            // The base action runs only when runJavascript calls this lambda, so the listener is
            // notified after the script call finishes rather than beside it.
            super.runAsyncAction(mychartWebFragment, listener)
        }
    }
    // endregion
}
