/*
 * Logs in against the local server and opens test results through a deep link. openTestResults
 * returns only once the list has paged to its end. The tests then check result headers, pre and
 * post text, the banner naming the failed organization, and opening a result's detail. A second
 * user with a different link checks paging when there are no other organizations.
 */
package epic.mychart.android.library.testresults

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.customviews.GrowableListView
import epic.mychart.android.library.organizations.OrganizationPopupFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer
import testing.chooseOrganization
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.opensHome
import testing.waitFor
import java.time.Duration

/** dana's test results (hers and two other organizations', one failing) after a password login against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class TestResultsActivityTest {
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /** The user's test results, through the link, once the list has loaded to its end (its frames pass: it lays out and its end comes into view). */
    private fun openTestResults(user: String, password: String, link: String): TestResultsActivity {
        // The organization must be chosen before its login screen can be opened.
        server.chooseOrganization("1002")
        val login = openLogin("Lakeside Clinics")
        login.logIn(user, password)
        login.opensHome()
        // The deep-link manager is looked up from the provider, with the non-null assertion
        // failing if it is missing. Handling the link starts the activity whose intent
        // nextStartedActivity returns.
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)!!
            .handleDeepLink(login, link, null)
        val screen = Robolectric.buildActivity(TestResultsActivity::class.java, nextStartedActivity()).setup().get()
        val list = screen.requireViewById<GrowableListView>(R.id.wp_testresults_results_list)
        // Each poll advances the main looper by 20 ms so layout and paging work runs. The
        // post-text view exists only once the list has reached its end.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); screen.findViewById<View>(R.id.wp_testresults_posttext_view) != null }
        return screen
    }

    @Test
    fun theListShowsPageAfterPageUntilEachOrganizationIsDoneOpensAResultAndNamesTheFailedOrganization() {
        val screen = openTestResults("dana", "Dana#2024", "epichttp://clinical/testresults")
        val list = screen.requireViewById<GrowableListView>(R.id.wp_testresults_results_list)
        // Headers from every organization that answered, in list order.
        assertEquals(listOf("Lipid panel", "Complete blood count", "Chest X-ray", "Hemoglobin A1c"), screen.headers.map { it.name })
        assertEquals("Results appear here once your provider has reviewed them.", screen.requireViewById<TextView>(R.id.wp_testresults_pretext_view).text)

        screen.requireViewById<View>(R.id.wp_tr_h2g_error_banner_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the error banner shows the organization popup under this tag once the looper
        // runs.
        val popup = screen.supportFragmentManager.findFragmentByTag("OrganizationInfoPopup") as OrganizationPopupFragment
        // Only the organization whose load failed is passed to the popup.
        assertEquals(listOf("Summit Labs"), popup.requireArguments().getParcelableArrayList<epic.mychart.android.library.sharedmodel.OrganizationInfo>("organizations")!!.map { it.organizationName })

        // the organization's post text ends the list, and a tap on it opens nothing
        assertEquals("Call the clinic with questions about a result.", screen.requireViewById<TextView>(R.id.wp_testresults_posttext_view).text)
        // The last position, the post text, is not enabled.
        assertFalse(list.adapter.isEnabled(list.count - 1))
        // Position 2 is the third result, whose id and name are passed as extras to the detail
        // activity.
        list.performItemClick(null, 2, 0)
        val detail = nextStartedActivity()
        assertEquals(TestResultDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("HH-1", detail.getStringExtra("id"))
        assertEquals("Chest X-ray", detail.getStringExtra("testResultName"))
    }

    @Test
    fun withoutTheOtherOrganizationsTheListPagesByTheNextItemUntilThereIsNone() {
        val screen = openTestResults("hal", "Hal#2024", "epichttp://labs")
        assertEquals(listOf("Thyroid panel", "Urinalysis"), screen.headers.map { it.name })
        // An empty next-item id marks that no page remains.
        assertEquals("", screen.nextItemId)
    }
}
