/*
 * Runs the home feed end to end against a local organization server. After the shared login helper
 * opens the main screen, the feed shows three items. A tapped item disappears and its link reaches
 * the server. A refresh through the MyChartRef API reloads the feed, and a refresh with the server
 * stopped shows the error text.
 */
package com.brivitra.patientengagement.homepage

import testing.logInAliceAtRiverbend
import testing.texts
import testing.waitFor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.OrgServer

/** The native home page after a login at Riverbend, whose organization has it. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /**
     * Takes the feed as the view of the fragment in the component container; the cast fails if
     * another view is shown there.
     */
    private fun ComponentActivity.feed(): HomeFeedView =
        supportFragmentManager.findFragmentById(R.id.wp_component_container)!!.requireView() as HomeFeedView

    @Test
    fun theMainScreenShowsTheFeedRemovesAnItemAndRoutesItsLinkAndReloadsWhenInvalidated() {
        val main = server.logInAliceAtRiverbend(compose)
        val feed = main.feed()
        val items = listOf("Is alice@riverbend.example still the best way to reach you?", "New test result: Lipid panel", "Sam is due for a flu shot")
        // The feed loads asynchronously, so the test polls until the three texts appear in this
        // order.
        waitFor { feed.texts() == items }

        feed.getChildAt(1).performClick()
        // The tapped item leaves the list at once, before the server is checked.
        assertEquals(items - items[1], feed.texts())
        // The server records the tapped item's details path, which shows the item's link was
        // routed.
        waitFor { server.lastFeedItemDetails() == "feeditem/lipidpanel" }

        val myChartRef = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)!!
        // Refreshing with the server still up brings the removed item back, so the feed is
        // reloaded from the server.
        myChartRef.refreshAlertsAndHomePageFeed(main)
        waitFor { feed.texts() == items }

        // With the server stopped, the next refresh fails and the feed is replaced by the single
        // error text.
        server.stop()
        myChartRef.refreshAlertsAndHomePageFeed(main)
        waitFor { feed.texts() == listOf(main.getString(com.brivitra.patientengagement.homepage.R.string.wp_home_feed_error)) }
    }
}
