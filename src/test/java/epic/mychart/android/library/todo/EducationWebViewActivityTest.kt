/*
 * Runs the to-do education screen end to end under Robolectric against the organization server
 * replacement. A test logs a user in, sends a deep link through the deep-link component API, and
 * builds the activity from the intent that link started. It then plays the page's result through
 * the WebView's JavaScript interface. Each test waits for the server to record the task's new
 * status and checks that the screen finishes. logIn has to run before open, and pageSays needs the
 * page that open has loaded.
 */
package epic.mychart.android.library.todo

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.webapp.WebAppHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.OrgServer
import testing.chooseOrganization
import testing.finishLoading
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.opensHome
import testing.waitFor

/** Education pages of a signed-in user's to-do tasks, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class EducationWebViewActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and stopServer
     * ends it afterwards.
     */
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    private fun logIn(user: String, password: String) {
        // The organization is chosen before the login screen opens, because openLogin waits until
        // the screen's title reads Lakeside Clinics.
        server.chooseOrganization("1002")
        val login = openLogin("Lakeside Clinics")
        login.logIn(user, password)
        login.opensHome()
    }

    /** The link's education page, once it has loaded. */
    private fun open(link: String): EducationWebViewActivity {
        // The activity this starts is taken from the started-activity queue on the next line, not
        // built here.
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)!!
            .handleDeepLink(RuntimeEnvironment.getApplication(), link, null)
        val screen = Robolectric.buildActivity(EducationWebViewActivity::class.java, nextStartedActivity()).setup().get()
        val page = screen.requireViewById<WebView>(R.id.wp_javascript_webview)
        // The page may not have loaded when setup returns, so the URL is polled while waitFor runs
        // the main looper.
        waitFor { shadowOf(page).lastLoadedUrl != null }
        // Only the prefix is checked, since a token value follows it.
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith(server.url("lakeside/authentication/patienteducation?token=")))
        // Robolectric's WebView calls no page callbacks itself, so finishLoading plays started,
        // visible and finished to the activity's client.
        page.finishLoading()
        return screen
    }

    /** The page's part: it sends its result to the app. */
    private fun EducationWebViewActivity.pageSays(result: String) {
        (shadowOf(requireViewById<WebView>(R.id.wp_javascript_webview)).getJavascriptInterface("MyChartWebApp") as WebAppHandler)
            .query("patienteducation?result=$result")
        // Running the main looper lets whatever the query posted there run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun understoodIsReportedAndQuestionsStartAMessageToTheCareTeam() {
        logIn("dana", "Dana#2024")
        val understood = open("epichttp://education?iedID=IED-77&taskID=T-100&taskInstant=66001&title=Managing%20high%20blood%20pressure")
        understood.pageSays("understand")
        // The status reaches the server asynchronously, so it is polled until it reads 2, and only
        // then is the screen checked.
        waitFor { server.taskStatus("dana", "T-100") == 2 }
        assertTrue(understood.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(understood).resultCode)

        val questions = open("epichttp://education?iedID=IED-78&taskID=T-101&taskInstant=66002&title=Eating%20well")
        questions.pageSays("questions")
        // With 'questions', the screen starts a ComponentActivity as well as setting the task's
        // status and finishing.
        assertEquals(ComponentActivity::class.java.name, nextStartedActivity().component!!.className)
        waitFor { server.taskStatus("dana", "T-101") == 4 }
        assertTrue(questions.isFinishing)
    }

    @Test
    fun withoutMedicalAdviceQuestionsTellWhomToAskThenAreReported() {
        logIn("hal", "Hal#2024")
        val questions = open("epichttp://education?iedID=IED-9&taskID=T-200&taskInstant=67001&title=Knee%20surgery")
        questions.pageSays("questions")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // For hal, 'questions' first shows an alert, and the status is awaited only after the test
        // presses the alert's positive button.
        waitFor { server.taskStatus("hal", "T-200") == 4 }
        assertTrue(questions.isFinishing)
    }
}
