/*
 * Tests the Appointment model that XmlParserHelper builds from an Appointment element, along with
 * AppointmentDisplayManager's rules and getDisplayTitle. The first test parses one full surgical
 * appointment, writes it to a Parcel and reads it back through CREATOR. It runs the same checks on
 * both objects, so the parcel must keep every field checked in the loop. The second test builds
 * minimal appointments to pin the title for each visit type, component count, category and flag.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.XmlParserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.util.Date
import java.util.TimeZone

/** An appointment as the server's XML gives it, and the rules it shows by. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTest {
    private val context = MyChartManager.applicationContext

    /**
     * Wraps the given fields in an Appointment element and casts the parsed result.
     */
    private fun appointment(fields: String) =
        XmlParserHelper.parseResponse("<Appointment>$fields</Appointment>", "Appointment", Appointment::class.java) as Appointment

    @Test
    fun theServersXmlGivesItsKindFlagsDatesAndNestedListsAndAParcelKeepsThem() {
        // The Unknown element checks that the parser passes over a tag it does not map.
        val surgery = appointment("""<CSN>77</CSN><DAT>65001</DAT><DateTime>2026-05-01T08:30:00-05:00</DateTime><VisitCategory>7</VisitCategory>
            <AvsType>2</AvsType><ECheckInStatus>4</ECheckInStatus><IsNoShow>true</IsNoShow><CancelDirectAllowed>true</CancelDirectAllowed><Unknown>x</Unknown>
            <PrimaryDepartment><Name>Clinic</Name><TimeZone>America/Chicago</TimeZone><IsHidden>true</IsHidden></PrimaryDepartment>
            <Providers><provider><Name>Dr. Ames</Name></provider></Providers>
            <Cases><SurgicalCase><Description>Left knee</Description><Procedures><Procedure><Name>Arthroscopy</Name></Procedure></Procedures></SurgicalCase></Cases>
            <FeedbackQuestionnaireLinks><string>epichttp://questionnaire?id=1</string></FeedbackQuestionnaireLinks>
            <WaitListEntry><ID>W1</ID><OfferDateTime>2026-04-20T09:00:00Z</OfferDateTime></WaitListEntry>""")
        val parcel = Parcel.obtain()
        surgery.writeToParcel(parcel, 0)
        // Rewinding to 0 makes createFromParcel read from the start of what was written.
        parcel.setDataPosition(0)
        for (appointment in listOf(surgery, Appointment.CREATOR.createFromParcel(parcel))) {
            assertEquals("77", appointment.contactSerialNumber)
            assertEquals("65001", appointment.dateString)
            // The -05:00 offset turns 08:30 into 13:30 UTC, so the date holds the absolute
            // instant.
            assertEquals(Date.from(Instant.parse("2026-05-01T13:30:00Z")), appointment.dateTime)
            assertTrue(appointment.isAdmission)
            assertEquals(Appointment.AvsType.MobileOptimized, appointment.avsType)
            assertEquals(Appointment.ECheckInStatus.InProgress, appointment.eCheckInStatus)
            // The time zone comes from the primary department's TimeZone element.
            assertEquals(TimeZone.getTimeZone("America/Chicago"), appointment.timeZone)
            assertEquals("Clinic", appointment.departmentOrProviderName)
            assertEquals("Dr. Ames", appointment.provider.name)
            assertEquals(listOf("epichttp://questionnaire?id=1"), appointment.feedbackQuestionnaireLinks)
            assertEquals(Date.from(Instant.parse("2026-04-20T09:00:00Z")), appointment.waitListEntry.offerDateTime)
            // IsNoShow true makes the status read as "Missed".
            assertEquals("Missed", appointment.statusDisplay.getText(context))
            assertFalse(AppointmentDisplayManager.shouldDisplay(appointment))
            assertFalse(AppointmentDisplayManager.canOpenVisitDetails(appointment))
        }
        // These fields sit outside the loop, so only the parsed appointment is checked for them.
        assertEquals("Left knee", surgery.surgeryCaseText)
        // The surgical case's procedure name, not a visit type, becomes the title.
        assertEquals("Arthroscopy", surgery.getDisplayTitle(context))
        // a direct cancel needs the patient's APPTDIRCANCEL security point as well
        assertFalse(surgery.canCancelDirect())
    }

    @Test
    fun theTitleFollowsTheVisitsKindAndItsComponents() {
        val component = "<Appointment><VisitType>Lab</VisitType></Appointment>"
        // A visit type is the title when given, and with no fields the title falls back to
        // "Appointment".
        assertEquals("Office Visit", appointment("<VisitType>Office Visit</VisitType>").getDisplayTitle(context))
        assertEquals("Appointment", appointment("").getDisplayTitle(context))
        assertEquals("Lab", appointment("<ComponentAppointments>$component</ComponentAppointments>").getDisplayTitle(context))
        // Two components are joined with "and", and from three on the first is followed by the
        // count of the rest, so three give "2 more".
        assertEquals("Lab and Lab", appointment("<ComponentAppointments>$component$component</ComponentAppointments>").getDisplayTitle(context))
        assertEquals("Lab and 2 more", appointment("<ComponentAppointments>$component$component$component</ComponentAppointments>").getDisplayTitle(context))
        assertEquals("Hospital visit", appointment("<VisitCategory>7</VisitCategory>").getDisplayTitle(context))
        assertEquals("Stay", appointment("<VisitCategory>4</VisitCategory><IsResidentialMed>true</IsResidentialMed>").getDisplayTitle(context))
        assertEquals("Upcoming procedures", appointment("<VisitCategory>7</VisitCategory><ProcedureCount>2</ProcedureCount>").getDisplayTitle(context))
        assertEquals("Upcoming delivery", appointment("<VisitCategory>8</VisitCategory><VisitType>Labor</VisitType>").getDisplayTitle(context))
        // An appointment with only a named department is displayed, and an office visit can open
        // its visit details.
        assertTrue(AppointmentDisplayManager.shouldDisplay(appointment("<PrimaryDepartment><Name>Clinic</Name></PrimaryDepartment>")))
        assertTrue(AppointmentDisplayManager.canOpenVisitDetails(appointment("<VisitType>Office Visit</VisitType>")))
    }
}
