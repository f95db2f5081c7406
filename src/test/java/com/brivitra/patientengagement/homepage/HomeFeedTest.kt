package com.brivitra.patientengagement.homepage

import testing.chooseOrganization
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.waitFor

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.OrgServer

/** The native home page after a login at Riverbend, whose organization has it. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /** alice's login past Riverbend's pre-login page and its secondary-login step, to the main screen. */
    private fun logInToHome(): ComponentActivity {
        server.chooseOrganization("1001")
        val login = openLogin("Riverbend Health")
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        login.logIn("alice", "Rivers#2024")
        Robolectric.buildActivity(SecondaryLoginSetupView::class.java, nextStartedActivity()).setup()
        compose.onNodeWithText("Skip").performClick()
        waitFor { login.isFinishing }
        return Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun ComponentActivity.feed(): HomeFeedView =
        supportFragmentManager.findFragmentById(R.id.wp_component_container)!!.requireView() as HomeFeedView

    private fun HomeFeedView.texts() = children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun theMainScreenShowsTheFeedRemovesAnItemAndRoutesItsLinkAndReloadsWhenInvalidated() {
        val main = logInToHome()
        val feed = main.feed()
        val items = listOf("Is alice@riverbend.example still the best way to reach you?", "New test result: Lipid panel", "Sam is due for a flu shot")
        waitFor { feed.texts() == items }

        feed.getChildAt(1).performClick()
        assertEquals(items - items[1], feed.texts())
        waitFor { server.lastFeedItemDetails() == "feeditem/lipidpanel" }

        val myChartRef = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)!!
        myChartRef.refreshAlertsAndHomePageFeed(main)
        waitFor { feed.texts() == items }

        server.stop()
        myChartRef.refreshAlertsAndHomePageFeed(main)
        waitFor { feed.texts() == listOf(main.getString(com.brivitra.patientengagement.homepage.R.string.wp_home_feed_error)) }
    }
}
