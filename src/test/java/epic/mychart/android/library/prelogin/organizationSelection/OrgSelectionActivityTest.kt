/*
 * Tests the organization selection screen through a Compose rule that launches the activity. It
 * covers the empty state, listing organizations, search filtering and ranking, and selecting an
 * organization to open its login. It also covers the EULA gate on the welcome screen, the menu
 * entry for settings, and voice search from disclosure to permission to recognizer result.
 * loadOrganizations reads the phonebook from a short-lived local server. showOrganizations then
 * hands the result to the activity's shared selection state on the main thread.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import testing.waitFor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry
import com.brivitra.patientengagement.onboarding.OnboardingWelcomeActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.PhonebookInfo
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.CurrentUser
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class OrgSelectionActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<OrgSelectionActivity>()

    /** The organizations the way MyChartRefComponentAPI.loadPhonebookEntries loads them. */
    private fun loadOrganizations(): List<IPhonebookEntry> {
        // The server is only needed while the phonebook loads, so it is stopped once the entries
        // have been read into memory.
        val server = OrgServer.start()
        // Switching the custom server on and storing the phonebook URL makes loadPhonebook read
        // from the local server.
        PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl())
        var servers: List<IPhonebookEntry>? = null
        PhonebookHelper.loadPhonebook(MyChartManager.applicationContext, object : PhonebookHelper.PhonebookCallback {
            override fun onSuccess(phonebookInfo: PhonebookInfo, isCacheHit: Boolean) { servers = phonebookInfo.servers }
            override fun onError(error: WebServiceError) = throw error
        })
        // Polls until the success callback has stored the list, and an error fails the test by
        // throwing.
        waitFor { servers != null }
        server.stop()
        return servers!!
    }

    private fun showOrganizations() {
        val organizations = loadOrganizations()
        // Runs on the main thread once Compose is idle, handing the entries to the state the
        // screen shows.
        rule.runOnIdle { OrgSelectionActivity.getOrgSelectionState().onOrganizationsLoaded(organizations) }
    }

    @Test
    fun startsWithoutOrganizationsThenListsTheOrganizationsGivenToIt() {
        // Before any organizations are given to it, the screen shows its empty-state message.
        rule.onNodeWithText("No organizations could be loaded.").assertExists()
        showOrganizations()
        rule.onNodeWithText("Riverbend Health").assertExists()
        rule.onNodeWithText("Lakeside Clinics").assertExists()
    }

    @Test
    fun searchNarrowsTheList() {
        showOrganizations()
        // The only node with a set-text action is the search field.
        rule.onNode(hasSetTextAction()).performTextInput("lake")
        // Filtering shows after recomposition, so the test waits up to 5000 ms for the
        // non-matching organization to disappear.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Riverbend Health").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Lakeside Clinics").assertExists()
    }

    @Test
    fun searchPutsTheBestMatchFirst() {
        // A standalone state with no UI, where searchOrganizations updates orgResponseList before
        // it returns.
        val state = OrgSelectionState()
        state.onOrganizationsLoaded(loadOrganizations())
        // "clinics" is a whole word of Lakeside's name, "river" only part of Riverbend's
        state.searchBarText.value = "clinics river"
        state.searchOrganizations()
        // Both organizations match a word, and the whole-word match ranks first.
        assertEquals(listOf("Lakeside Clinics", "Riverbend Health"), state.orgResponseList.map { it.organizationName })
        // extra spaces and signs are typed text: "(" and "+" match nothing, an empty word neither
        state.searchBarText.value = "( river+  clinics"
        state.searchOrganizations()
        // The token with the sign attached fails to match the other name, so only the organization
        // matched by "clinics" remains.
        assertEquals(listOf("Lakeside Clinics"), state.orgResponseList.map { it.organizationName })
    }

    @Test
    fun choosingAnOrganizationSelectsItAndOpensItsLogin() {
        showOrganizations()
        rule.onNodeWithText("Lakeside Clinics").performClick()
        // The preference store is initialized on this activity before the selected organization id
        // is read.
        AppPreferences.initialize(rule.activity)
        // "1002" is the id the phonebook gives the clicked organization.
        assertEquals("1002", CurrentUser.getSelectedOrgId())
        assertEquals(LoginActivity::class.java.name, shadowOf(rule.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFirstStartOpensTheWelcomeScreenUntilTheEulaIsAccepted() {
        AppPreferences.initialize(rule.activity)
        // With the EULA flag false, earlier recorded intents are dropped so the next read reflects
        // only the newly built activity.
        AppPreferences.putBoolean("Preference_EULAAccepted_01", false)
        shadowOf(rule.activity).clearNextStartedActivities()
        val first = Robolectric.buildActivity(OrgSelectionActivity::class.java).setup().get()
        assertEquals(OnboardingWelcomeActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        AppPreferences.putBoolean("Preference_EULAAccepted_01", true)
        shadowOf(first).clearNextStartedActivities()
        // Once the EULA is accepted, a new instance starts no other activity.
        assertNull(shadowOf(Robolectric.buildActivity(OrgSelectionActivity::class.java).setup().get()).nextStartedActivity)
    }

    @Test
    fun theMenuOpensSettings() {
        showOrganizations()
        // "More options" is the overflow menu button's content description.
        rule.onNodeWithContentDescription("More options").performClick()
        rule.onNodeWithText("View settings").performClick()
        assertEquals("epic.mychart.android.library.preferences.PreferencesFragmentActivity",
            shadowOf(rule.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMicrophoneDisclosesFirstAsksForTheMicrophoneThenFillsTheSearchWithWhatWasSaid() {
        showOrganizations()
        rule.onNodeWithContentDescription("Search by voice").performClick()
        val disclosure = ShadowDialog.getLatestDialog() as AlertDialog
        // Tapping the microphone shows a disclosure dialog first, and no permission is requested
        // until it is accepted.
        assertTrue(disclosure.findViewById<TextView>(android.R.id.message)!!.text.endsWith("uses your microphone for voice search and video visits."))
        assertNull(shadowOf(rule.activity).lastRequestedPermission)
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        // Accepting the disclosure requests only RECORD_AUDIO.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        rule.runOnIdle {
            // The grant is delivered by hand on the main thread, after which the screen starts the
            // speech recognizer for a result.
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        val speech = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        rule.runOnIdle {
            // The recognizer result list's entry fills the search bar.
            shadowOf(rule.activity).receiveResult(speech.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Lakeside")))
        }
        // The unmerged tree is searched because the field's text sits in a child node.
        rule.onNodeWithText("Lakeside", useUnmergedTree = true).assertExists()
        assertEquals("Lakeside", OrgSelectionActivity.getOrgSelectionState().searchBarText.value)

        // accepted once: the next time Android is asked straight away
        rule.onNodeWithContentDescription("Search by voice").performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The identity comparison passes for any new request object, showing a fresh request was
        // made without the disclosure.
        assertTrue(shadowOf(rule.activity).lastRequestedPermission !== request)
    }
}
