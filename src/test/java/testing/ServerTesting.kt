package testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CurrentUser
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.OrgServer

/** Runs the main looper until the condition holds; the server answers on OkHttp's threads. */
fun waitFor(condition: () -> Boolean) {
    // The 30-second cap keeps a condition that never holds from hanging the test; the assert after
    // the loop then fails.
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        // The sleep gives OkHttp's threads time to post their answers; idle() then runs what they
        // posted on the main looper.
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // This re-check is what turns a timeout into a test failure.
    assertTrue(condition())
}

/** Points the app's custom server setting at the server and chooses the organization, as the launcher does. */
fun OrgServer.chooseOrganization(orgId: String) {
    AppPreferences.initialize(MyChartManager.applicationContext)
    PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
    PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, phonebookUrl())
    CurrentUser.saveSelectedOrg(MyChartManager.applicationContext, orgId)
}

/** The next activity the app starts (the queue is app-wide), waited for. */
fun nextStartedActivity(): Intent {
    var next: Intent? = null
    // Robolectric's nextStartedActivity removes the intent from the queue, so the first one found
    // is kept rather than polled again, which would drop it.
    waitFor { next = next ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    // Never null here: waitFor has asserted it.
    return next!!
}

/** The chosen organization's login screen, once its organization (titled organizationName) has loaded. */
fun openLogin(organizationName: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    // setup() returns before the server answers, so this waits for the title that the loaded
    // organization sets.
    waitFor { login.title == organizationName }
    return login
}

/** Types the user's name and password on the login screen and logs in. */
fun LoginActivity.logIn(user: String, password: String) {
    requireViewById<EditText>(R.id.wp_login_username).setText(user)
    requireViewById<EditText>(R.id.wp_login_password).setText(password)
    requireViewById<View>(R.id.wp_login_button).performClick()
}

/** The login ends: its screen finishes and the main screen (home) opens. */
fun LoginActivity.opensHome() {
    waitFor { isFinishing }
    // This takes the next intent from the app-wide queue, so an earlier nextStartedActivity call
    // elsewhere would have consumed the home intent.
    assertEquals(ComponentActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
}

/** The message of the last alert the login screen shows, if any. */
fun LoginActivity.shownMessage(): CharSequence? =
    supportFragmentManager.fragments.first().childFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>()
        .lastOrNull()?.let { (it.dialog as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text }

/** The page goes to the link: its WebViewClient is asked, as for a click or a redirect. */
fun WebView.follow(link: String) {
    // The client's answer (whether it took the link) is not checked; callers look at what it
    // started or loaded afterwards.
    shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    // This runs what the client posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The page (by default the one the WebView last loaded) plays its part to the end, as a device's WebView does: started, visible, finished. */
fun WebView.finishLoading(url: String = shadowOf(this).lastLoadedUrl) {
    val client = shadowOf(this).webViewClient
    client.onPageStarted(this, url, null)
    client.onPageCommitVisible(this, url)
    client.onPageFinished(this, url)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * alice's login at Riverbend, past its pre-login page and (skipped) its secondary-login step, to the main screen, whose
 * welcome is finished (a welcome left on screen keeps Compose busy in the tests after it).
 */
fun OrgServer.logInAliceAtRiverbend(compose: ComposeTestRule): ComponentActivity {
    chooseOrganization("1001")
    val login = openLogin("Riverbend Health")
    // Intents queued before the login are cleared, so the next one is the secondary-login step the
    // login starts.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    login.logIn("alice", "Rivers#2024")
    // nextStartedActivity() also waits until the server has answered the login.
    Robolectric.buildActivity(SecondaryLoginSetupView::class.java, nextStartedActivity()).setup()
    compose.onNodeWithText("Skip").performClick()
    waitFor { login.isFinishing }
    // After Skip, the login finishes and queues the home intent, which is built here.
    val main = Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    compose.onNodeWithText("Get started").performClick()
    return main
}

/** The texts the screen shows, in order. */
fun Activity.texts(): List<String> = window.decorView.texts()

/** The texts of the view and its visible children, in order. */
fun View.texts(): List<String> = when {
    // A view that is not VISIBLE (INVISIBLE as well as GONE) hides its whole subtree, including
    // visible children.
    visibility != View.VISIBLE -> emptyList()
    // EditText is a TextView, so typed text is listed too; text drawn by Compose is not a TextView
    // and is not listed.
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The visible view showing text (with button, only a clickable one). */
fun View.find(text: String, button: Boolean = false): View? = when {
    visibility != View.VISIBLE -> null
    // With button false, clickability is ignored; the first match in depth-first order wins.
    this is TextView -> takeIf { it.text.toString() == text && (isClickable || !button) }
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text, button) }
    else -> null
}

/** The arguments of the web page an intent to the app's host opens. */
fun Intent.page(): MyChartWebArgs =
    getBundleExtra("ComponentActivity.EXTRA_FRAGMENT_ARGS")!!.getParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS")!!

/** The page's context parameters, as name=value. */
fun MyChartWebArgs.params() = contextParameters.map { (it as Parameter).name + "=" + it.value }
