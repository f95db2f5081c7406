/*
 * Tests the Google Fit linking screen end to end with Robolectric, using a local OrgServer and
 * GoogleFitServer that are created with each test instance and stopped after it. Before each test
 * the two servers are pointed at each other, Google sign-in is set to answer from the Google
 * server, and the cached Google Fit info is cleared. Every test logs in, follows the home page's
 * link into Track My Health and opens Google Fit from its menu. Every test also links this device
 * through signInAndLink at some point. The helpers must run in that order because each one builds
 * the activity that the step before it started. The tests then check the link status that
 * GoogleFitService.loadInfo reports, the rows and alerts shown, the scheduled sync job and the
 * readings the server stored.
 */
package epic.mychart.android.library.googlefit

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ClipData
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.AlertUtil
import device.GoogleRevokeStandIn
import device.GoogleSignInStandIn
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CurrentUser
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import server.GoogleFitServer
import server.OrgServer
import testing.chooseOrganization
import testing.finishLoading
import testing.follow
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.waitFor
import java.time.Duration
import java.time.LocalDate

/** Google Fit from dana's Track My Health, against both server replacements and the Google sign-in and revoke stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GoogleRevokeStandIn::class])
class GoogleFitLinksFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets fresh servers; stopServers shuts
     * both down.
     */
    private val server = OrgServer.start()
    private val google = GoogleFitServer.start()

    @Before
    fun pointAtTheServers() {
        server.chooseOrganization("1002")
        // The organization server is given the Google server's token address, and the app's Google
        // API URL preference is pointed at the Google server, so both sides reach the same server.
        server.googleFit().setTokenUrl(google.tokenUrl())
        PreferenceUtil.putString(GoogleFitClient.sPrefKeyGoogleApiUrl, google.url(""))
        GoogleSignInStandIn.install(google, "dana.shore@gmail.example")
        // Clearing the current info makes each test load the organization's Google Fit info fresh.
        GoogleFitInfo.setCurrentInfo(null)
    }

    @After
    fun stopServers() {
        server.stop()
        google.stop()
    }

    /** dana logs in and, once the home page has loaded, follows its Track My Health link; its page loads to the end and its menu offers Google Fit. */
    private fun openTrackMyHealth(): TrackMyHealthActivity {
        val login = openLogin("Lakeside Clinics")
        login.logIn("dana", "Dana#2024")
        // The login finishing marks that it has started the next activity, whose intent is then
        // taken from the login's shadow.
        waitFor { login.isFinishing }
        val main = Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        waitFor { shadowOf(home.webView).lastLoadedUrl != null }
        // finishLoading completes the home page's load, and only then is its link followed.
        home.webView.finishLoading()
        // Following this address makes the app start Track My Health, which is built from the next
        // started activity.
        home.webView.follow("epichttp://pefltlst")
        val trackMyHealth = Robolectric.buildActivity(TrackMyHealthActivity::class.java, nextStartedActivity()).setup().get()
        val page = trackMyHealth.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        waitFor { shadowOf(page.webView).lastLoadedUrl != null }
        page.webView.finishLoading()
        assertFalse(trackMyHealth.isFinishing)
        // The Google Fit menu item may be missing at first, so a fresh RoboMenu is filled on every
        // poll until the item is there.
        waitFor { RoboMenu(trackMyHealth).also { trackMyHealth.onCreateOptionsMenu(it) }.findItem(R.id.wp_tmh_google_fit) != null }
        return trackMyHealth
    }

    /** The Google Fit screen Track My Health opens, once the organization's info has loaded. */
    private fun TrackMyHealthActivity.openGoogleFit(): TrackMyHealthActivity {
        onOptionsItemSelected(RoboMenuItem(R.id.wp_tmh_google_fit))
        // Google Fit is started for a result; that intent builds a second TrackMyHealthActivity,
        // and its result is later delivered back to the first one by hand.
        val fit = Robolectric.buildActivity(TrackMyHealthActivity::class.java, shadowOf(this).nextStartedActivityForResult.intent).setup().get()
        waitFor { fit.requireViewById<View>(R.id.wp_google_fit_links_root).visibility == View.VISIBLE }
        return fit
    }

    /** dana signs in with Google (the stand-in answers) and the screen links her. */
    private fun TrackMyHealthActivity.signInAndLink() {
        requireViewById<View>(R.id.wp_google_fit_sign_in_container).performClick()
        // answer must report that it answered a sign-in request; the link then completes
        // asynchronously, so isLinked is polled.
        assertTrue(GoogleSignInStandIn.answer(this))
        waitFor { GoogleFitHelper(this).isLinked() }
    }

    /**
     * Children from index 2 on are returned, so the first two children of the rows root are
     * skipped and only the per-type rows remain.
     */
    private fun TrackMyHealthActivity.rows(): List<View> = requireViewById<LinearLayout>(R.id.wp_google_fit_linked_rows_root).let { root ->
        (2 until root.childCount).map { root.getChildAt(it) }
    }

    /**
     * Alerts are found through the AlertDialogFragment instances in the fragment manager, and each
     * one's dialog is cast to AlertDialog.
     */
    private fun TrackMyHealthActivity.alerts() =
        supportFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>().map { it.dialog as AlertDialog }

    /** The organization's current info for this device's link, as the app loads it. */
    private fun loadedInfo(linkedId: String?): GoogleFitInfo {
        var loaded: GoogleFitInfo? = null
        GoogleFitService.loadInfo(linkedId, object : GoogleFitService.InfoCallback {
            // Any service error is thrown so that it fails the test instead of leaving waitFor to
            // poll.
            override fun onError(error: WebServiceError) = throw error
            override fun onInfoLoaded(info: GoogleFitInfo) { loaded = info }
        })
        waitFor { loaded != null }
        return loaded!!
    }

    @Test
    fun danaSignsInIsLinkedAndChoosesWhatToShare() {
        val fit = openTrackMyHealth().openGoogleFit()
        fit.signInAndLink()
        val helper = GoogleFitHelper(fit)
        // The server must also report this device's link as linked, not only the local helper.
        assertTrue(loadedInfo(helper.linkedId).status.isLinked)
        assertEquals(listOf("Steps", "Walking and Running Distance", "Blood Pressure", "Weight"),
            fit.rows().map { it.requireViewById<TextView>(R.id.wp_google_fit_linked_row_title).text.toString() })

        // Clicking the last row turns its type off, and clicking the data switch makes syncing
        // Wi-Fi only.
        fit.rows().last().performClick()
        fit.requireViewById<View>(R.id.wp_data_switch_container).performClick()
        assertTrue(helper.isWifiOnly)
        // Only the type behind the last row, 32001, ends up disabled.
        assertEquals(listOf(32001), helper.disabledTypes.toList())
        // The pending sync job follows the Wi-Fi-only setting by requiring an unmetered network.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, fit.getSystemService(JobScheduler::class.java)!!.getPendingJob(GoogleFitHelper.SYNC_JOB_ID)!!.networkType)
    }

    @Test
    fun syncNowSendsTheDaysReadingsAndTrackMyHealthReloads() {
        val trackMyHealth = openTrackMyHealth()
        val fit = trackMyHealth.openGoogleFit()
        fit.signInAndLink()
        shadowOf(fit).clickMenuItem(R.id.wp_gft_sync_now)
        // The upload is asynchronous, so the test waits for the server to hold any reading for the
        // user and then for the confirmation snackbar text.
        waitFor { server.googleFit().readings("dana").size() > 0 }
        val message = "Your readings were sent to MyChart."
        waitFor { fit.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == message }

        // Readings are expected at midnight of a local day counted back from today, so the checks
        // do not depend on the day the test runs.
        fun day(daysAgo: Long) = LocalDate.now().minusDays(daysAgo).toString() + "T00:00:00"
        // Stored readings become (type, value, time) triples in a set, so their order and repeats
        // are ignored.
        val stored = server.googleFit().readings("dana").map { it.asJsonObject }.map {
            Triple(it["DataType"].asInt, it["Value"].asDouble, it["InstantTaken"].asString)
        }.toSet()
        // Only types 32018 and 32019 are compared as a set here; types 32007, 32008 and 32001 must
        // each appear exactly once and are checked one at a time below.
        assertEquals(setOf(Triple(32018, 4600.0, day(2)), Triple(32018, 2500.0, day(1)), Triple(32019, 3750.0, day(1))),
            stored.filter { it.first == 32018 || it.first == 32019 }.toSet())
        assertEquals(listOf(121.0, 79.0), listOf(32007, 32008).map { type -> stored.single { it.first == type }.second })
        // The value is compared with a tolerance of 0.001 because it is a double.
        assertEquals(69.853, stored.single { it.first == 32001 }.second, 0.001)

        // The next sync reads the changes after each type's page token: none, but for the steps from their second
        // point on, whose whole days are read again and summed.
        GoogleFitDataWriter.writeData(GoogleFitHelper(fit).linkedId, 32018, "1")
        shadowOf(fit).clickMenuItem(R.id.wp_gft_sync_now)
        // Only the readings added by the second sync are compared, by dropping as many readings as
        // the first sync stored; the same two step values arrive again.
        waitFor { server.googleFit().readings("dana").size() > stored.size }
        assertEquals(listOf(4600.0, 2500.0), server.googleFit().readings("dana").drop(stored.size).map { it.asJsonObject["Value"].asDouble })

        // Going back finishes Google Fit; its result is then handed to Track My Health, whose page
        // must reload exactly once more.
        fit.onBackPressedDispatcher.onBackPressed()
        assertTrue(fit.isFinishing)
        val page = trackMyHealth.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        // The reload count is read before the result is delivered, so exactly one further reload
        // is required.
        val reloads = shadowOf(page.webView).reloadInvocations
        shadowOf(trackMyHealth).receiveResult(fit.intent, shadowOf(fit).resultCode, shadowOf(fit).resultIntent)
        assertEquals(reloads + 1, shadowOf(page.webView).reloadInvocations)
    }

    @Test
    fun anUploadAnsweredAfterTheScreenIsLeftStillKeepsTheNextPageTokens() {
        val fit = openTrackMyHealth().openGoogleFit()
        fit.signInAndLink()
        val linkedId = GoogleFitHelper(fit).linkedId
        GoogleFitDataWriter.writeData(linkedId, 32018, "1")
        shadowOf(fit).clickMenuItem(R.id.wp_gft_sync_now)
        // The linking fragment is removed with commitNow right after the sync starts, so the
        // screen is gone before the upload is answered.
        fit.supportFragmentManager.run { beginTransaction().remove(fragments.single { it is GoogleFitLinksFragment }).commitNow() }
        // The stored page token for this link and type must move off the "1" written above, which
        // shows the late answer was still applied.
        waitFor { AppPreferences.getString(GoogleFitDataWriter.pageTokenKey(linkedId, 32018), null) != "1" }
    }

    @Test
    fun anotherDeviceIsUnlinkedAfterConfirmingAndARevokedLinkSyncReportsTheDisconnection() {
        val fit = openTrackMyHealth().openGoogleFit()
        val devices = fit.requireViewById<LinearLayout>(R.id.wp_google_fit_linked_devices_root)
        // Child 1 must be the other device; after it is unlinked, the root holds a single child.
        val ipad = devices.getChildAt(1)
        assertEquals("Dana's iPad", ipad.requireViewById<TextView>(R.id.wp_google_fit_linked_device_title).text)
        ipad.requireViewById<View>(R.id.wp_google_fit_unlink).performClick()
        // Idling shows the confirmation, which must be the only alert before its positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        fit.alerts().single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server is asked with no link id until it lists no linked devices.
        waitFor { loadedInfo(null).linkedDevices.isEmpty() }
        // One second of main-looper time passes before the children are counted, so any delayed
        // update of the device list has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, devices.childCount)

        fit.signInAndLink()
        // Unlinking by account id outside the screen makes the server drop this link, and the next
        // sync has to discover that.
        GoogleFitService.unlink(CurrentUser.getAccountId(), null)  // as dana's other device does
        waitFor { !loadedInfo(GoogleFitHelper(fit).linkedId).status.isLinked }
        shadowOf(fit).clickMenuItem(R.id.wp_gft_sync_now)
        // The sync must end in an alert with exactly this disconnection message.
        waitFor { fit.alerts().any { it.findViewById<TextView>(android.R.id.message)?.text == "Google Fit was disconnected from another device." } }
    }

    @Test
    fun danaDisconnectsAfterConfirmingAndTheServerForgetsThisDevicesLink() {
        val fit = openTrackMyHealth().openGoogleFit()
        fit.signInAndLink()
        val linkedId = GoogleFitHelper(fit).linkedId
        // While linked, tapping the sign-in area again leads to a confirmation; idling lets the
        // alerts appear before one is answered.
        fit.requireViewById<View>(R.id.wp_google_fit_sign_in_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fit.alerts().last().getButton(DialogInterface.BUTTON_POSITIVE).performClick() // over the first-time prompt
        // The sign-in label returning to its signed-out text marks that the disconnect has
        // finished.
        waitFor { fit.requireViewById<TextView>(R.id.wp_google_sign_in_text).text == "Sign in with Google" }
        assertFalse(loadedInfo(linkedId).status.isLinked)
        // The connection-status extra must be -1; the default of 0 would mean the extra was never
        // set.
        assertEquals(-1, shadowOf(fit).resultIntent.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0))
    }

    @Test
    fun aLinkedUsersLoginSchedulesTheBackgroundSyncWhichSendsTheReadings() {
        val fit = openTrackMyHealth().openGoogleFit()
        fit.signInAndLink()
        val jobs = fit.getSystemService(JobScheduler::class.java)!!
        // A copy of the pending job's extras gets a server URL that points elsewhere and is saved
        // as the settings, so the next login can be seen to replace it.
        val settings = PersistableBundle(jobs.getPendingJob(GoogleFitHelper.SYNC_JOB_ID)!!.extras)
        settings.putString(GoogleFitJobScheduler.KEY_SERVER_URL, "http://127.0.0.1:1/moved/")
        GoogleFitHelper(fit).saveSettings(false, settings)
        // Logging in again while linked reschedules the job with the current web-services URL.
        openLogin("Lakeside Clinics").apply { logIn("dana", "Dana#2024"); waitFor { isFinishing } }
        val extras = jobs.getPendingJob(GoogleFitHelper.SYNC_JOB_ID)!!.extras
        assertEquals(MyChartManager.getUrlForWebServices(), extras.getString(GoogleFitJobScheduler.KEY_SERVER_URL))

        val job = Robolectric.setupService(GoogleFitJobScheduler::class.java)
        // JobParameters is built through ReflectionHelpers with the sync job id and the
        // rescheduled extras; every other argument is null, 0 or false.
        val parameters = ReflectionHelpers.callConstructor(JobParameters::class.java,
            from(IBinder::class.java, null), from(String::class.java, null), from(Int::class.javaPrimitiveType, GoogleFitHelper.SYNC_JOB_ID),
            from(PersistableBundle::class.java, extras), from(Bundle::class.java, null), from(ClipData::class.java, null),
            from(Int::class.javaPrimitiveType, 0), from(Boolean::class.javaPrimitiveType, false), from(Boolean::class.javaPrimitiveType, false),
            from(Boolean::class.javaPrimitiveType, false), from(Array<Uri>::class.java, null), from(Array<String>::class.java, null),
            from(Network::class.java, null))
        assertFalse(job.onStartJob(parameters))  // the app has just linked: the first run is skipped
        // Returning true means the work goes on in the background, so the test waits until the job
        // reports that it has finished.
        assertTrue(job.onStartJob(parameters))
        waitFor { shadowOf(job).isJobFinished }
        // The background run must leave exactly six readings stored for the user.
        assertEquals(6, server.googleFit().readings("dana").size())
    }
}
