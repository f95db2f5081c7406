/*
 * Account settings web view manager that blocks back navigation. After each finished page, it
 * broadcasts a contact-preferences update and refreshes web views.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

class AccountSettingsWebViewManager : MyChartWebViewFragmentManager() {
    override fun isBackAllowed(): Boolean = false

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        // A fragment without a context skips both steps, but the base handling still runs.
        fragment.context?.let { context ->
            BroadcastManager.sendBroadcast(
                context,
                "epic.mychart.android.library.broadcast.AccountSettingsActivity#ACTION_CONTACT_PREFERENCES_UPDATED"
            )
            WebViewUtil.refreshWebViews(context)
        }

        super.onPageFinished(fragment)
    }
}
