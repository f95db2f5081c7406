/*
 * Runs two checks with Robolectric on the activity that hosts web pages. The first parses a
 * WebServer from inline XML, builds a password-recovery intent and starts ComponentActivity with
 * it. It then checks that the hosted MyChartWebViewFragment loaded the configured recovery address
 * and that finishing the page's workflow finishes the host. The second checks that a page needing
 * a signed-in user gets no intent when nobody is signed in.
 */
package epic.mychart.android.library.components

import android.os.Looper
import android.util.Xml
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AcctManagementType
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class ComponentActivityTest {
    private val context = MyChartManager.applicationContext

    @Test
    fun anAccountPageOpensInTheHostAndItsCloseFinishesTheHost() {
        // The parser is advanced once with next() so that it sits on the WebServer start tag, the
        // root name that parseXml is given.
        val parser = Xml.newPullParser().apply {
            setInput(StringReader("<WebServer><ArrayOfOptions><Option><key>PASSWORDRECOVERYURL</key>" +
                "<value>https://mychart.example.org/recover</value></Option></ArrayOfOptions></WebServer>"))
            next()
        }
        val server = WebServer().apply { parseXml(parser, "WebServer") }
        val intent = AccountManagementWebViewActivity.createIntent(context, server, AcctManagementType.PasswordRecovery, null)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java, intent).setup().get()
        // The page is found by its container id, so the cast fails if the host put any other
        // fragment there.
        val page = activity.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        assertEquals("https://mychart.example.org/recover", shadowOf(page.webView).lastLoadedUrl)

        page.finishWorkflow()
        // Idling the main looper runs any work posted to it before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSignedInPageHasNoIntentWhileNobodyIsSignedIn() {
        // No login runs in this test, so createIntent is expected to return null rather than an
        // intent.
        assertNull(TrackMyHealthActivity.createIntent(context))
    }
}
