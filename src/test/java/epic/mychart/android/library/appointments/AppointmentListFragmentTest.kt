/*
 * Drives the appointment list end to end under Robolectric. Each test logs in on the organization
 * server, chosen as 1002 before each test and stopped after it. It then launches an appointments
 * deep link and builds the ComponentActivity that link started. From there it reads the list's
 * texts, taps rows and their action buttons, and checks the activity or page each tap starts.
 * Dates are compared through shown, which formats a day offset and time in the Toronto zone, so
 * the checks follow the current date. The dialog helpers read and confirm the top DialogFragment's
 * AlertDialog.
 */
package epic.mychart.android.library.appointments

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import com.brivitra.patientengagement.visits.fragments.AvsPdfFragment
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkLauncher
import epic.mychart.android.library.utilities.MyChartRefComponentAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.OrgServer
import testing.chooseOrganization
import testing.find
import testing.finishLoading
import testing.follow
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.page
import testing.params
import testing.opensHome
import testing.texts
import testing.waitFor
import java.text.DateFormat
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import java.util.TimeZone

/** The appointment list after a login at Lakeside, against the organization server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AppointmentListFragmentTest {
    private val server = OrgServer.start()

    @Before
    fun chooseLakeside() = server.chooseOrganization("1002")

    @After
    fun stopServer() = server.stop()

    /**
     * Logs the user in (hana, whose appointments the server has), then opens the link (for the patient with this account,
     * if given) in the app's host.
     */
    private fun openList(user: String = "hana", password: String = "Hana#2024", account: String? = null, loaded: String = "Past visits",
                         link: String = "epichttp://appointments"): ComponentActivity {
        val login = openLogin("Lakeside Clinics")
        login.logIn(user, password)
        login.opensHome()
        // A given account is selected after login and before the link launches, so the list opens
        // for that patient.
        account?.let { MyChartRefComponentAPI.selectAccount(login, it) }
        DeepLinkLauncher.launchDeepLink(RuntimeEnvironment.getApplication(), link)
        // Launching the link only starts an intent, so the activity is built and set up here from
        // that intent.
        val list = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        // loaded is a text the finished list shows, and the "Past visits" header by default.
        waitFor { loaded in list.texts() }
        return list
    }

    /** Taps the row of the appointment titled title (the first one), or its action's button. */
    private fun Activity.tap(title: String, action: String? = null) {
        // The row is the direct parent of the first view showing title. An action is looked up
        // inside that row, so the button must share that parent.
        val row = window.decorView.find(title)!!.parent as ViewGroup
        (if (action == null) row else row.find(action)!!).performClick()
    }

    /** The date and time the list shows for days from today at time, in the appointments' time zone. */
    private fun shown(days: Long, time: String): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        .apply { timeZone = TimeZone.getTimeZone("America/Toronto") }
        .format(Date.from(ZonedDateTime.now(ZoneId.of("America/Toronto")).plusDays(days).with(LocalTime.parse(time)).toInstant()))

    @Test
    fun theUpcomingAndPastAppointmentsShowInTheirSectionsTheLinksOneAsJustScheduled() {
        val texts = openList(link = "epichttp://appointments?csn=5002").texts()
        // Filtering to known labels checks their order. The linked appointment shows first under
        // "Just scheduled" and again with its earlier-time offer, ahead of the upcoming and past
        // sections.
        assertEquals(listOf("Just scheduled", "Dermatology Follow-up", "Earlier times available", "Dermatology Follow-up", "Upcoming", "Office Visit",
            "Past visits", "Annual Physical", "Blood Work", "Flu Shot"), texts.filter { it in setOf("Just scheduled", "Earlier times available",
            "Upcoming", "Past visits", "Office Visit", "Dermatology Follow-up", "Annual Physical", "Blood Work", "Flu Shot") })
        // The offer line joins the department and the offered time with a newline.
        assertTrue(texts.containsAll(listOf(shown(7, "09:30"), shown(-30, "11:00"), "Lakeside Dermatology\nEarlier time offered: " + shown(3, "10:15"))))
    }

    @Test
    fun aPatientWithoutAppointmentsSeesTheEmptyState() {
        // The empty-state message is the loaded marker, so openList returning is the whole check.
        openList("dana", "Dana#2024", account = "L2002", loaded = "You have no appointments.")
    }

    @Test
    fun aServerErrorShowsTheAppsMessage() {
        val login = openLogin("Lakeside Clinics")
        login.logIn("hana", "Hana#2024")
        login.opensHome()
        // Stopping the server after login makes the list's request fail, and the error dialog
        // below must show the app's own message.
        server.stop()
        DeepLinkLauncher.launchDeepLink(RuntimeEnvironment.getApplication(), "epichttp://appointments")
        val list = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        waitFor { list.dialogMessage() == "Something went wrong. Try again later." }
    }

    /**
     * Gives the message of the newest DialogFragment's dialog, or null while none has a dialog
     * yet.
     */
    private fun FragmentActivity.dialogMessage(): CharSequence? = supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .lastOrNull()?.dialog?.let { (it as AlertDialog).findViewById<TextView>(android.R.id.message)?.text }

    @Test
    fun tappingAnUpcomingAppointmentOpensItsDetailsAndAPastOneItsVisitDetailsAndSummaryPdf() {
        val list = openList()
        list.tap("Office Visit")
        val details = nextStartedActivity().page()
        // An upcoming appointment opens the visit details page for its CSN.
        assertEquals("visitdetails", details.feature)
        assertTrue("csn=5001" in details.params())

        list.tap("Annual Physical")
        val visit = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        val page = visit.supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        // A past visit opens the visit summary with its DAT and the default page mode.
        assertEquals("visitsummary", page.webArguments.feature)
        assertEquals(setOf("dat=65970", "pageMode=default"), page.webArguments.params().toSet())
        list.tap("Blood Work")
        val bloodWork = nextStartedActivity().page()
        // The joined list checks the feature path and that csn is the only parameter.
        assertEquals(listOf("visits/visitdetails", "csn=4003"), listOf(bloodWork.feature) + bloodWork.params())

        waitFor { shadowOf(page.webView).lastLoadedUrl != null }
        page.webView.finishLoading()
        // Once the summary page has loaded, its activity stays open.
        assertFalse(visit.isFinishing)
        page.webView.follow("epichttp://avs-pdf?id=AVS4001")
        val avs = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        val avsFragment = avs.supportFragmentManager.findFragmentById(R.id.wp_component_container) as AvsPdfFragment
        // The AVS link opens an AvsPdfFragment, which ends up hosting exactly one PdfFragment
        // child.
        waitFor { avsFragment.childFragmentManager.fragments.singleOrNull() is PdfFragment }
    }

    @Test
    fun cancellingRemovesTheAppointmentOnceTheServerConfirms() {
        val list = openList()
        list.tap("Office Visit", "Cancel appointment")
        val cancelIntent = nextStartedActivity()
        val cancel = Robolectric.buildActivity(CancelAppointmentActivity::class.java, cancelIntent).setup().get()
        cancel.requireViewById<View>(R.id.wp_apt_cancel_button).performClick()
        waitFor { cancel.isFinishing }
        // The cancel activity's result code and intent are handed to the list as the answer to
        // cancelIntent, and the row disappears only after that.
        shadowOf(list).receiveResult(cancelIntent, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)
        waitFor { "Office Visit" !in list.texts() }
    }

    @Test
    fun acceptingAWaitListOfferMovesTheAppointment() {
        val deviceZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")) // not the department's
        try {
            val list = openList()
            list.tap("Dermatology Follow-up", "Accept earlier time")
            // The confirmation and the moved row both show the offered time in the department's
            // zone, not in the device's Tokyo default.
            assertEquals("Your appointment will move to ${shown(3, "10:15")}.", list.confirm())
            waitFor { "Earlier times available" !in list.texts() && "Lakeside Dermatology" in list.texts() }
            assertTrue(shown(3, "10:15") in list.texts())
        } finally {
            // The default zone is restored even when a check fails, so later tests are not
            // affected.
            TimeZone.setDefault(deviceZone)
        }
    }

    @Test
    fun removingAWaitListOfferKeepsTheAppointmentsTime() {
        val list = openList()
        list.tap("Dermatology Follow-up", "Leave wait list")
        list.confirm()
        waitFor { "Earlier times available" !in list.texts() }
        // Leaving the wait list keeps the appointment at its own time, 21 days out at 14:00.
        assertTrue(shown(21, "14:00") in list.texts())
    }

    /** Confirms the dialog on top and gives its message. */
    private fun FragmentActivity.confirm(): String {
        // Waits for the newest DialogFragment to have created its dialog before the dialog is cast
        // and read.
        waitFor { supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog != null }
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The message is read before the positive button is clicked, since clicking may dismiss
        // the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun schedulingAndECheckInOpenTheirPages() {
        val list = openList()
        list.requireViewById<View>(R.id.wp_appointment_schedule_bottom_button).performClick()
        // The list's bottom schedule button opens the scheduling page.
        assertEquals("apptmake", nextStartedActivity().page().feature)
        list.tap("Office Visit", "eCheck-In")
        val eCheckIn = nextStartedActivity().page()
        assertEquals("echeckin", eCheckIn.feature)
        assertTrue("csn=5001" in eCheckIn.params())
    }

    @Test
    fun theVisitGuideOpensAsAPdf() {
        val list = openList()
        list.tap("Office Visit", "Visit guide")
        val guide = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        // The visit guide opens a PdfFragment directly in the component container, with no web
        // page between.
        assertTrue(guide.supportFragmentManager.findFragmentById(R.id.wp_component_container) is PdfFragment)
    }
}
