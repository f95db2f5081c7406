/*
 * Tests the MyChartNow component API against an OrgServer started for each test instance and
 * stopped after each test. The first test logs in through the app and reads the registered APIs
 * and user context. It then covers access checks, activity loading, the encounter lookup and two
 * pushed web pages. The second test drives a bare MyChartNowComponentAPI with a patient parsed
 * from JSON. It checks the NOT_AUTHENTICATED answer and how NowInfo is cached and refreshed.
 */
package com.brivitra.patientengagement.mychartnow

import testing.finishLoading
import testing.logInAliceAtRiverbend
import testing.waitFor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.mychartnow.models.NowInfo
import epic.mychart.android.library.R
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.prelogin.WebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer
import com.brivitra.patientengagement.authentication.login.models.PatientAccess as PatientAccessModel

@RunWith(RobolectricTestRunner::class)
class MyChartNowComponentAPITest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit creates one instance per test method, so each test gets its own started server, and
     * stopServer stops it afterwards.
     */
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /**
     * Builds a patient context with no login: Gson parses the access JSON into the login model,
     * and the context takes a fresh WebServer and no user.
     */
    private fun patient(json: String) = PatientContext(WebServer(), null, PatientAccess(GsonUtil.getGson().fromJson(json, PatientAccessModel::class.java), 1))

    @Test
    fun aPatientInAnEncounterHasNowItsActivitiesLoadAndItsContinuingCareStaysInFront() {
        val main = server.logInAliceAtRiverbend(compose)
        // The cast fails the test at once if the registered MyChartNow API is not this module's
        // class.
        val now = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java) as MyChartNowComponentAPI
        val user = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)!!.userContext
        // Destructures the user's first two patients into contexts. The assertions below pin the
        // first as lacking MyChart Now security and the second as having it.
        val (alice, sam) = user.patients.map { ContextProvider.getInstance().getPatientContext(user.organization, user.user, it) }
        assertEquals(ComponentAccessResult.MISSING_SECURITY, now.checkMyChartNowAccess(alice))
        // A denied patient gets null instead of a fragment.
        assertNull(now.createMyChartNowFragment(alice))
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, now.checkMyChartNowAccess(sam))

        // activities stays null until the success callback sets it, which is the condition waitFor
        // checks. The error callback fails the test with the message id instead of leaving the
        // wait to run out.
        var activities: List<*>? = null
        now.loadMyChartNowActivities(sam, object : OnMyChartNowActivitiesLoaded {
            override fun myChartNowActivitiesLoaded(myChartNowData: List<*>?) { activities = myChartNowData }
            override fun myChartNowActivitiesError(messageId: Int) = fail("error $messageId")
        })
        waitFor { activities != null }
        // the encounter's education activity is not one this app knows
        assertEquals(listOf("WB_AVS", "WB_MESSAGES"), activities)
        var info: NowInfo? = null
        // info is read with !! right after the call, so the success callback must have run before
        // fetchNowInfo returns here. The null third argument passes no request callback.
        now.fetchNowInfo(sam, { info = it as NowInfo }, null)
        // The NowInfo's encounter selects the second patient's bedside context. The reasons lookup
        // then reads that context's encounter.
        val encounter = ContextProvider.getInstance().getBedsideContext(user.organization, user.user, sam.patient, info!!.encounter)!!
        assertEquals(listOf("Knee replacement"), now.getMyChartNowEncounterReasons(encounter.encounter))

        val badges = mutableListOf<Intent>()
        // Every badge-invalidated broadcast from here on is collected, so single() below also
        // proves exactly one was sent while continuing care opened.
        BroadcastManager.registerReceiver(main, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { badges += intent }
        }, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED")
        fun page() = main.supportFragmentManager.findFragmentById(R.id.wp_component_container) as? MyChartWebViewFragment
        // True once the current web fragment's last loaded URL starts with the server's
        // authenticated path for this feature followed by a token parameter. It is false while no
        // such fragment or WebView exists.
        fun pageLoaded(path: String) = page()?.webView?.let { shadowOf(it).lastLoadedUrl }?.startsWith(server.url("riverbend/authentication/$path?token=")) == true

        // the encounter's continuing care shows and stays, and tells MyChart Now its activity is open
        main.pushFragment(ContinuingCareComponentAPI().createContinuingCareFragment(encounter, main, null), NavigationType.NEW_WORKFLOW)
        waitFor { pageLoaded("continuingcare") }
        val care = page()!!
        // Finishing the load and then idling the main looper lets posted work run, so assertSame
        // shows the page was not replaced.
        care.webView.finishLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(care, page())
        assertEquals("WB_CONTINUINGCARE", now.currentMyChartNowActivity)
        // The broadcast carries the opened activity's name in its extra.
        assertEquals("WB_CONTINUINGCARE", badges.single().getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY"))

        main.pushFragment(now.createMyChartNowFragment(sam)!!, NavigationType.NEW_WORKFLOW)
        waitFor { pageLoaded("mychartnowhome") }
        val nowPage = page()!!
        nowPage.webView.finishLoading()
        // The MyChart Now home page, once fully loaded, likewise stays in the container.
        assertSame(nowPage, page())
    }

    @Test
    fun accessNeedsAPatientAndTheNowInfoIsCachedUntilRefreshed() {
        // A fresh instance rather than the registered one, so its cache starts empty.
        val now = MyChartNowComponentAPI()
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, now.checkMyChartNowAccess(null))
        val inpatient = patient("""{"AccountID":"P2","NowContextId":"Inpatient"}""")

        val info = NowInfo()
        assertTrue(now.needsRefresh(inpatient))
        // The companion's storeCachedInfo fills this instance's cache for the patient without any
        // server request.
        MyChartNowComponentAPI.storeCachedInfo(now, inpatient, info)
        var answer: Any? = null
        // The third callback fails the test if fetchNowInfo would make a request, so answering the
        // stored object proves the cache was used.
        now.fetchNowInfo(inpatient, { answer = it }, { fail("no request while cached") })
        assertSame(info, answer)
        assertFalse(now.needsRefresh(inpatient))
        // After refreshMyChartNow, needsRefresh is true again for the same patient, so the cached
        // info is treated as stale.
        now.refreshMyChartNow()
        assertTrue(now.needsRefresh(inpatient))
    }
}
