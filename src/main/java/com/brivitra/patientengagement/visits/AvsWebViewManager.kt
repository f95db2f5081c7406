/*
 * Adds After Visit Summary behavior to a MyChart web view. newInstance stores the encounter
 * context in savedState, and onPageStarted copies it into a field. openDeepLink then tags avs-pdf
 * deep links with that encounter's identifier, and onResumeWorkflow passes the encounter to the
 * MyChartNow component when that component is registered. Until onPageStarted has run, the field
 * is null, so onResumeWorkflow skips the MyChartNow step.
 */
package com.brivitra.patientengagement.visits

import android.os.Bundle
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * Performs special actions relating to the After Visit Summary inside a MyChartWebViewFragment
 */
class AvsWebViewManager : MyChartWebViewFragmentManager() {

	companion object {
		private const val KEY_ENCOUNTER_CONTEXT = "KEY_ENCOUNTER_CONTEXT"

		/**
		 * Creates a new AvsWebViewManager
		 * @param context The EncounterContext for the session
		 */
		fun newInstance(context: EncounterContext?): AvsWebViewManager {
			val bundle: Bundle = Bundle()
			bundle.putParcelable(KEY_ENCOUNTER_CONTEXT, context)
			val manager = AvsWebViewManager()
			manager.savedState = bundle
			
			return manager
		}
	}

	private var encounterContext: EncounterContext? = null

	override fun onPageStarted(fragment: MyChartWebViewFragment) {
		super.onPageStarted(fragment)

		// The context is read on every page start rather than once, so the field reflects whatever
		// savedState holds at that moment.
		encounterContext = savedState.getParcelable(KEY_ENCOUNTER_CONTEXT)
	}

	override fun openDeepLink(
		fragment: MyChartWebViewFragment, deepLink: IDeepLink, info: PEOrganizationInfo?
	) {
		val processedUrl = if (deepLink.getUrl()?.startsWith("epichttp://avs-pdf",  true) == true) {
			val csnValue = encounterContext?.encounter?.identifier
			deepLink.withUrl(deepLink.getUrl() + (if ('?' in deepLink.getUrl()!!) "&" else "?") + "nowEncounterCSN=" + csnValue)
		} else deepLink
		super.openDeepLink(fragment, processedUrl, info)
	}

	override fun onResumeWorkflow(fragment: MyChartWebViewFragment) {
		super.onResumeWorkflow(fragment)

		encounterContext?.let { context ->
			val component = ComponentAPIProvider.getSharedInstance().getComponentAPI(
				ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java
			)
			component?.openMyChartNowEncounter(fragment.context, context, "WB_AVS")
		}
	}
}
