/*
 * Tests appointment-arrival reminders, check-in and check-in results with Robolectric on a tall
 * screen, against a local OrgServer. Before each test a user logs in and is granted both location
 * permissions; after each test the session values are cleared and the server is stopped. Most
 * tests launch deep links through DeepLinkLauncher, build the activity that was started, press
 * buttons by their text and wait for text to appear. The other tests call
 * AppointmentLocationManager or the result fragment directly. They check which appointments become
 * reminders, which access result setup reports, and how a check-in answer is shown.
 */
package epic.mychart.android.library.location

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.location.LocationManager
import android.view.ViewGroup
import com.brivitra.patientengagement.core.component.NavigationType
import epic.mychart.android.library.appointments.Models.Appointment
import epic.mychart.android.library.appointments.Services.CheckInAppointmentResponse
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.DeepLinkLauncher
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity
import epic.mychart.android.library.location.fragments.AppointmentCheckInResultFragment
import epic.mychart.android.library.location.models.CheckInData
import epic.mychart.android.library.utilities.SessionState
import epic.mychart.android.library.utilities.XmlParserHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import server.OrgServer
import testing.chooseOrganization
import testing.find
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.page
import testing.params
import testing.opensHome
import testing.texts
import testing.waitFor
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

/** Arrival at hana's appointments after her login at Lakeside, against the organization server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AppointmentArrivalTest {
    private val server = OrgServer.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Fine and coarse location are always granted or denied together as one set.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Before
    fun logInHana() {
        server.chooseOrganization("1002")
        val login = openLogin("Lakeside Clinics")
        login.logIn("hana", "Hana#2024")
        login.opensHome()
        // Permissions are granted after the login, so every test starts with location allowed;
        // some tests deny them again.
        shadowOf(app).grantPermissions(*location)
    }

    /** The next tests start signed out. */
    @After
    fun signOutAndStopServer() {
        SessionState.clearSessionValues()
        server.stop()
    }

    /**
     * Launches the link from the application context and builds the activity it started as T, so T
     * must match the link's target.
     */
    private inline fun <reified T : Activity> open(link: String): T {
        DeepLinkLauncher.launchDeepLink(app, link)
        return start(nextStartedActivity())
    }

    private inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun Activity.press(text: String) {
        // A button may appear only after loading, so the helper waits until one with this text
        // exists and then clicks it.
        waitFor { window.decorView.find(text, button = true) != null }
        window.decorView.find(text, button = true)!!.performClick()
    }

    /**
     * Reminder times are checked through the alarms scheduled on the shadow AlarmManager.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Accepts arrival reminders on the setup screen. */
    private fun acceptReminders() {
        val setup = open<AppointmentArrivalSetupActivity>("epichttp://appointmentarrival/setup")
        setup.press("Remind me")
        // Setup finishing after the press marks that the reminders were accepted.
        waitFor { setup.isFinishing }
    }

    @Test
    fun acceptingArrivalRemindersWatchesTheUpcomingAppointmentsAtTheirArrivalTimes() {
        acceptReminders()
        // Only appointment 5001 becomes a reminder for this user.
        assertEquals(listOf("5001"), AppointmentLocationManager.getArrivalReminders(app).map { it.csn })
        // The expected alarm is seven days from now at 09:15 in the America/Toronto zone, with
        // nanoseconds zeroed and compared in epoch milliseconds, so it does not depend on the run
        // day.
        val arrival = ZonedDateTime.now(ZoneId.of("America/Toronto")).plusDays(7).with(LocalTime.parse("09:15")).withNano(0).toInstant()
        assertEquals(listOf(arrival.toEpochMilli()), alarms().map { it.triggerAtTime })
    }

    @Test
    fun goingBackFromSetupDeclinesClearingTheRemindersWithTheDeclineMessage() {
        acceptReminders()
        val setup = open<AppointmentArrivalSetupActivity>("epichttp://appointmentarrival/setup")
        // Opening setup again and going back declines the reminders, which must clear both the
        // stored reminders and the alarms, so their joined list is empty.
        setup.onBackPressedDispatcher.onBackPressed()
        assertTrue(setup.isFinishing)
        assertEquals(emptyList<Any>(), AppointmentLocationManager.getArrivalReminders(app) + alarms())
        assertEquals("You won't get arrival reminders.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutTheLocationPermissionTheSetupAsksForItFirst() {
        // With permission denied, setup first shows the Allow location step; permission is then
        // granted before Continue is pressed.
        shadowOf(app).denyPermissions(*location)
        val setup = open<AppointmentArrivalSetupActivity>("epichttp://appointmentarrival/setup")
        assertTrue("Allow location" in setup.texts())
        shadowOf(app).grantPermissions(*location)
        setup.press("Continue")
        // Declining with No thanks finishes setup and shows the same toast as going back.
        setup.press("No thanks")
        assertTrue(setup.isFinishing)
        assertEquals("You won't get arrival reminders.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkingInForTodaysAppointmentWhoseECheckInIsDoneSaysSheIsCheckedIn() {
        val checkIn = open<AppointmentArrivalCheckInActivity>("epichttp://appointmentarrival/checkin?csn=5003")
        checkIn.press("Check in")
        // Pressing Check in for appointment 5003 must lead to the checked-in message.
        waitFor { "You're checked in. Have a seat, and we'll call you when it's time." in checkIn.texts() }
    }

    @Test
    fun theListsArrivalForAnAppointmentWithStepsLeftOffersECheckInWhichOpensItsPage() {
        val list = open<ComponentActivity>("epichttp://appointments")
        waitFor { "Past visits" in list.texts() }
        (list.window.decorView.find("Office Visit")!!.parent as ViewGroup).find("I've arrived", button = true)!!.performClick()
        val checkIn = start<AppointmentArrivalCheckInActivity>(nextStartedActivity())
        assertTrue("Let Lakeside Family Medicine know you've arrived for your appointment." in checkIn.texts())
        checkIn.press("Check in")
        // Start eCheck-In opens the echeckin page with csn=5001 and patientIndex=0 among its
        // parameters.
        checkIn.press("Start eCheck-In")
        val page = nextStartedActivity().page()
        assertEquals("echeckin", page.feature)
        assertTrue(page.params().containsAll(listOf("csn=5001", "patientIndex=0")))
    }

    @Test
    fun backAtTheFirstStepCancelsTheCheckInSoItsAnswerShowsNothing() {
        val checkIn = open<AppointmentArrivalCheckInActivity>("epichttp://appointmentarrival/checkin?csn=5003")
        checkIn.press("Check in")
        // Pressing Check in registers a workflow listener; going back must drop it and must leave
        // no result fragment.
        assertNotNull(AppointmentLocationManager.getCheckInWorkflowListener())
        checkIn.onBackPressedDispatcher.onBackPressed()
        assertTrue(checkIn.isFinishing)
        // The listener is cleared asynchronously, so it is polled for.
        waitFor { AppointmentLocationManager.getCheckInWorkflowListener() == null }
        assertTrue(checkIn.supportFragmentManager.fragments.none { it is AppointmentCheckInResultFragment })
    }

    @Test
    fun theMonitoringListShowsTheWatchedAppointmentsElseItsEmptyState() {
        // Before any reminders exist the monitoring list shows its empty text; after reminders are
        // accepted it lists the watched appointment instead.
        assertTrue("No appointments are monitored." in open<AppointmentMonitoringDebugActivity>("epichttp://internal_appointment_monitoring").texts())
        acceptReminders()
        val texts = open<AppointmentMonitoringDebugActivity>("epichttp://internal_appointment_monitoring").texts()
        assertTrue("Lakeside Family Medicine" in texts && "No appointments are monitored." !in texts)
    }

    /**
     * Parses an Appointment from XML with a fixed start time, placing the given fields inside the
     * element.
     */
    private fun appointment(fields: String) =
        XmlParserHelper.parseResponse("<Appointment><DateTime>2030-05-01T09:00:00Z</DateTime>$fields</Appointment>", "Appointment", Appointment::class.java) as Appointment

    @Test
    fun anUpcomingAppointmentAtAPlaceWithAKnownArrivalTheUserMayAnnounceIsWatchedRemindedAtItsWindowElseItsArrival() {
        // Cases 1, 2, 4, 5, 6 and 8 share the arrival time and the user-arrival flag and add at
        // most one field each; case 3 has only the arrival, and case 7 has only the flag.
        val arrival = "<ShowOnlyArrivalTime>true</ShowOnlyArrivalTime><ArrivalDateTime>2030-05-01T08:45:00Z</ArrivalDateTime>"
        val eligible = "$arrival<IsUserInitiatedArrivalAllowed>true</IsUserInitiatedArrivalAllowed>"
        val appointments = listOf("<CSN>1</CSN>$eligible", "<CSN>2</CSN>$eligible<ArrivalWindowStartDateTime>2030-05-01T08:30:00Z</ArrivalWindowStartDateTime>",
            "<CSN>3</CSN>$arrival", "<CSN>4</CSN>$eligible<IsCanceled>true</IsCanceled>", "<CSN>5</CSN>$eligible<IsTelemedicine>true</IsTelemedicine>",
            "<CSN>6</CSN>$eligible<ArrivalStatus>2</ArrivalStatus>", "<CSN>7</CSN><IsUserInitiatedArrivalAllowed>true</IsUserInitiatedArrivalAllowed>",
            "<CSN>8</CSN>$eligible<IsTimeTBD>true</IsTimeTBD>").map(::appointment)
        // Only 1 and 2 are kept. Case 2's earlier window start gives 08:30 instead of its 08:45
        // arrival. Case 3 lacks the flag and case 7 lacks the arrival. Cases 4, 5, 6 and 8 each
        // add a cancellation, telemedicine, an arrival status of 2 or a TBD time.
        AppointmentLocationManager.setArrivalReminders(app, appointments)
        assertEquals(listOf("1" to "2030-05-01T08:45:00Z", "2" to "2030-05-01T08:30:00Z"),
            AppointmentLocationManager.getArrivalReminders(app).map { it.csn to it.reminderTime.toInstant().toString() })
    }

    @Test
    fun setupOpensWithTheLocationPermissionOrWithoutItOrWithLocationOffButNotWithoutTheArrivalFeature() {
        val locationManager = app.getSystemService(LocationManager::class.java)
        // The access result's name is joined with " none" when no setup intent is created, so one
        // string shows both results.
        fun setup(): String? = AppointmentLocationManager.getAccessResult(app).name +
            (AppointmentArrivalSetupActivity.createSetupIntent(app, SessionState.getUserContext())?.let { "" } ?: " none")
        val allowed = setup()
        // The conditions build on each other: first location is turned off, then permission is
        // also denied, then the session value is set to 0, and each result reflects the newest
        // condition.
        shadowOf(locationManager).setLocationEnabled(false)
        val locationOff = setup()
        shadowOf(app).denyPermissions(*location)
        val noPermission = setup()
        // Only with this session value set to 0 does setup report the feature as unavailable and
        // create no intent.
        SessionState.putSessionValue("keep_features2022", 0L)
        assertEquals(listOf("ACCESS_ALLOWED", "FEATURE_SETTING_DISABLED", "MISSING_APP_PERMISSION", "FEATURE_NOT_AVAILABLE none"),
            listOf(allowed, locationOff, noPermission, setup()))
    }

    @Test
    fun theCheckInAnswerChoosesTheResultsTitleMessageAndAction() {
        val checkIn = open<AppointmentArrivalCheckInActivity>("epichttp://appointmentarrival/checkin?csn=5003")
        // Builds a result fragment for csn 5003 from the parsed response, shows it in place of the
        // current screen, and returns its texts once its view exists.
        fun result(answer: String): List<String> {
            val response = XmlParserHelper.parseResponse("<CheckInAppointmentResponse>$answer</CheckInAppointmentResponse>",
                "CheckInAppointmentResponse", CheckInAppointmentResponse::class.java) as CheckInAppointmentResponse
            val fragment = AppointmentCheckInResultFragment.newInstance(SessionState.getPatientContext(), CheckInData("5003", 0, null), response)
            checkIn.navigateTo(fragment, NavigationType.REPLACEMENT, null)
            waitFor { fragment.view != null }
            return fragment.requireView().texts()
        }
        // SIT_DOWN gives the checked-in title and message; EXTRA_STEPS gives the front-desk
        // message unless the response carries its own Message, which then replaces it.
        assertEquals(listOf(
            listOf("You're all set", "You're checked in. Have a seat, and we'll call you when it's time.", "OK"),
            listOf("A few more steps", "Please stop at the front desk to finish checking in.", "OK"),
            listOf("A few more steps", "Go to the second floor.", "OK")),
            listOf(result("<ArrivalStatus>SIT_DOWN</ArrivalStatus><CanECheckIn>true</CanECheckIn>"),
                result("<ArrivalStatus>EXTRA_STEPS</ArrivalStatus>"),
                result("<ArrivalStatus>EXTRA_STEPS</ArrivalStatus><Message>Go to the second floor.</Message>")))
    }
}
