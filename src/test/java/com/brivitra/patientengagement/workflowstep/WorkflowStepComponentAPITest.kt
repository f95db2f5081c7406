/*
 * Tests the registered workflow step component API. After a login through the test server, a step
 * fragment for the second patient's encounter is pushed in a new workflow. Its child widget cards
 * are then read and tapped. Cards are collected from the step's child fragment manager once the
 * step is added and both card views exist. A tap on the test results card navigates the main
 * activity to the server's labs page. A second test checks descriptor lookup and the refusals for
 * a missing patient. The server starts with each test instance and stops after each test.
 */
package com.brivitra.patientengagement.workflowstep

import testing.finishLoading
import testing.logInAliceAtRiverbend
import testing.waitFor

import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.fragments.WorkflowStepWidgetFragment
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget.WidgetType
import epic.mychart.android.library.prelogin.WebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class WorkflowStepComponentAPITest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()
    private val workflowStep = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI::class.java)!!

    @After
    fun stopServer() = server.stop()

    /**
     * Reads the shown text of a TextView by id in the card's view. requireView throws while a card
     * has no view, which is why the wait also checks each card's view.
     */
    private fun WorkflowStepWidgetFragment.text(id: Int) = requireView().requireViewById<TextView>(id).text.toString()

    @Test
    fun anEncountersStepShowsItsWidgetCardsAndATapOpensTheWidgetsFeature() {
        val main = server.logInAliceAtRiverbend(compose)
        val user = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)!!.userContext
        // The encounter is for the user's second patient, and its lambda gives "E7001".
        val encounter = EncounterContext(user.organization, user.user, user.patients[1]) { "E7001" }
        val step = workflowStep.createWorkflowStepFragment(encounter)!!
        main.pushFragment(step, NavigationType.NEW_WORKFLOW)
        var cards = emptyList<WorkflowStepWidgetFragment>()
        // While the step is not added the last list found is kept. The wait ends only when exactly
        // two cards exist and both have views.
        waitFor { cards = if (step.isAdded) step.childFragmentManager.fragments.filterIsInstance<WorkflowStepWidgetFragment>() else cards; cards.size == 2 && cards.all { it.view != null } }
        // Each card maps to its title, new-data and details texts, and the medications card's
        // new-data text is empty.
        assertEquals(listOf(listOf("Test Results", "2 new", "Blood count and potassium from this morning"), listOf("Medications", "", "Your medications during your stay")),
            cards.map { card -> listOf(R.id.title_text, R.id.new_data_text, R.id.details_text).map { card.text(it) } })

        // Sam may not see medications: its card opens nothing
        assertFalse(cards[1].requireView().requireViewById<View>(R.id.widget_card_view).performClick())
        // performClick returns true only when a click listener ran, so the test results card has
        // one.
        assertTrue(cards[0].requireView().requireViewById<View>(R.id.widget_card_view).performClick())
        fun page() = main.supportFragmentManager.findFragmentById(epic.mychart.android.library.R.id.wp_component_container) as? MyChartWebViewFragment
        // Waits until the main activity's web fragment has loaded the labs feature under the
        // server's authenticated path with a token.
        waitFor { page()?.webView?.let { shadowOf(it).lastLoadedUrl }?.startsWith(server.url("riverbend/authentication/labs?token=")) == true }
        // loaded to the end, the test results page stays
        val labs = page()!!
        labs.webView.finishLoading()
        assertSame(labs, page())
    }

    @Test
    fun aWidgetIsKnownByItsDescriptorAndAStepNeedsAPatientsEncounter() {
        // Lookup matches the descriptor exactly, so the lowercase form finds no widget type.
        assertEquals(listOf(WidgetType.TestResultsWidget, WidgetType.MedicationsWidget, null),
            listOf("TEST_RESULTS_WIDGET", "MEDICATIONS_WIDGET", "test_results_widget").map { WidgetType.findByDescriptor(it) })
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, workflowStep.checkWorkflowAccess(null))
        // An encounter with no user and no patient yields no step fragment.
        assertNull(workflowStep.createWorkflowStepFragment(EncounterContext(WebServer(), null, null) { "E1" }))
    }
}
