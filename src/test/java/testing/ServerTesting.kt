package testing

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CurrentUser
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.OrgServer

/** Runs the main looper until the condition holds; the server answers on OkHttp's threads. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(condition())
}

/** Points the app's custom server setting at the server and chooses the organization, as the launcher does. */
fun OrgServer.chooseOrganization(orgId: String) {
    AppPreferences.initialize(MyChartManager.applicationContext)
    PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
    PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, phonebookUrl())
    CurrentUser.saveSelectedOrg(MyChartManager.applicationContext, orgId)
}

/** The message of the last alert the login screen shows, if any. */
fun LoginActivity.shownMessage(): CharSequence? =
    supportFragmentManager.fragments.first().childFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>()
        .lastOrNull()?.let { (it.dialog as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text }

/** The page goes to the link: its WebViewClient is asked, as for a click or a redirect. */
fun WebView.follow(link: String) {
    shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    shadowOf(Looper.getMainLooper()).idle()
}
