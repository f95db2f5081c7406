/*
 * Runs one full session against a local organization server. It picks an organization, logs in,
 * loads the home web view and follows the personalize link. It then edits the second patient's
 * nickname, color and photo, checks that back with unsaved edits asks first, and saves. The save
 * is confirmed in the session and in the server's own record before logout. Each screen is built
 * from the intent the previous step started, so the steps must run in this order. The server is
 * started when the class is constructed and stopped after the test.
 */
package epic.mychart.android.library.personalize

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.google.gson.JsonParser
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.utilities.SessionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import server.OrgServer
import testing.chooseOrganization
import testing.finishLoading
import testing.follow
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.waitFor
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** dana personalizes Finn on the personalize screen after a password login against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class PersonalizeTest {
    /**
     * Created with the test instance, so each test gets its own server, and stopServer shuts it
     * down.
     */
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun danaPersonalizesFinnAndTheServerKeepsItAfterAskingBeforeLeavingUnsavedEditsThenLogsOut() {
        server.chooseOrganization("1002")
        val login = openLogin("Lakeside Clinics")
        login.logIn("dana", "Dana#2024")
        // The login screen finishes itself after a successful login, and the intent it started
        // opens the main component screen.
        waitFor { login.isFinishing }
        val main = Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        // The home web view must have begun loading before finishLoading and follow can act on it.
        waitFor { shadowOf(home.webView).lastLoadedUrl != null }
        home.webView.finishLoading()
        // Following this link starts the legacy personalize activity, which is built from that
        // started intent.
        home.webView.follow("epichttp://mobilepersonalize")
        val screen = Robolectric.buildActivity(LegacyPersonalizeActivity::class.java, nextStartedActivity()).setup().get()
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<PersonalizeFragment>().single()
        val people = screen.requireViewById<LinearLayout>(R.id.wp_personalize_people)
        // There is one row per patient access in session order, and the second row, index 1, is
        // the one edited below.
        assertEquals(listOf("Dana Shore", "Finn Shore"),
            (0 until people.childCount).map { people.getChildAt(it).requireViewById<EditText>(R.id.wp_personalize_nickname).text.toString() })
        val finn = people.getChildAt(1)

        finn.requireViewById<EditText>(R.id.wp_personalize_nickname).setText("Finny")
        // The fourth swatch is color index 3, the value the server is later expected to report.
        finn.requireViewById<LinearLayout>(R.id.wp_personalize_colors).getChildAt(3).performClick()
        // A 4x4 JPEG in the cache directory is the file returned as the picker's result.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "finn.jpg").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        finn.requireViewById<android.view.View>(R.id.wp_personalize_photo).performClick()
        // Answers the photo picker's started-for-result intent with the file URI, as a successful
        // pick.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // Back with unsaved edits shows an alert once the main looper runs. Its negative button
        // keeps the screen open.
        screen.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(screen.isFinishing)

        // Saving is asynchronous, so the result intent is polled until it is set.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.wp_personalize_save))
        waitFor { shadowOf(screen).resultIntent != null }
        // The extra lists the indices of the changed patients, and only index 1 was edited.
        assertEquals(arrayListOf(1), shadowOf(screen).resultIntent.getIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs"))
        val person = SessionState.getPatientAccessAt(1)
        assertEquals("Finny", person.nickname)
        assertEquals(screen.resources.getIntArray(R.array.wp_person_colors)[3], person.getColor(screen))
        assertNotNull(person.getPhoto(screen, false, null))
        assertFalse(fragment.hasUnsavedChanges())

        // Reading the accesses back with the session token checks that the server kept the edits,
        // not only the local session. The first array element is the edited patient.
        val accesses = (URL(server.url("lakeside/GetPatientAccesses")).openConnection() as HttpURLConnection).run {
            doOutput = true
            setRequestProperty("Authorization", "MyChart " + SessionState.getAuthenticateResponse().token)
            outputStream.use { it.write("{}".toByteArray()) }
            JsonParser.parseString(inputStream.reader().readText()).asJsonArray[0].asJsonObject
        }
        assertEquals("Finny", accesses["Nickname"].asString)
        assertEquals(3, accesses["ColorIndex"].asInt)
        // The photo URL serves bytes whose first byte is the JPEG marker 0xFF.
        assertEquals(0xFF.toByte(), URL(accesses["PhotoUrl"].asString).readBytes()[0])
        // Logout finishes the screen and clears the session's authenticate response.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.wp_titledmychartactivity_logout))
        assertTrue(screen.isFinishing)
        assertEquals(null, SessionState.getAuthenticateResponse())
    }
}
