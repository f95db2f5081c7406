/*
 * Tests the web feature pages shown after a password login against the local organization server,
 * with organization 1002 chosen before each test. logInController logs the test user in through
 * the login screen, builds the main ComponentActivity from the intent it starts, waits for the web
 * view fragment to load a URL, and finishes that load; page() then finds the fragment in the
 * component container. The tests drive the fragment's web view client and manager directly,
 * covering PDF links and downloads, ending a workflow, back and menu handling through answered
 * JavaScript queries, the continuing care tutorial, deep links, broadcasts, printing through a
 * shadowed PrintManager, and the script cache.
 */
package com.brivitra.patientengagement.core.mychartweb

import testing.chooseOrganization
import testing.finishLoading
import testing.follow
import testing.nextStartedActivity
import testing.logIn
import testing.openLogin
import testing.waitFor

import android.app.DownloadManager
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.app.AlertDialog
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment.ButtonStyle
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.preferences.PreferencesFragmentActivity
import epic.mychart.android.library.preferences.SettingsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.deeplink.DeepLink
import com.brivitra.patientengagement.visits.AvsWebViewManager
import epic.mychart.android.library.accountsettings.AccountSettingsWebViewManager
import epic.mychart.android.library.symptomchecker.SymptomCheckerFragmentManager
import server.OrgServer

/** A feature page after a password login against the organization server replacement. */
@RunWith(RobolectricTestRunner::class)
class FeaturePageTest {
    private val server = OrgServer.start()

    @Before
    fun chooseLakeside() {
        server.chooseOrganization("1002")
    }

    @After
    fun stopServer() = server.stop()


    /** Logs dana in and gives the main activity showing the home page loaded from the login token. */
    private fun logIn(): ComponentActivity = logInController().get()

    private fun logInController(): ActivityController<ComponentActivity> {
        val login = openLogin("Lakeside Clinics")
        login.logIn("dana", "Dana#2024")
        // A successful login finishes the login screen, and only then is the intent for the main
        // activity read.
        waitFor { login.isFinishing }
        val main = Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        // The safe calls give null until the fragment exists and its web view has loaded a URL, so
        // the wait covers both steps.
        waitFor { main.get().page()?.webView?.let { shadowOf(it).lastLoadedUrl } != null }
        // The load is finished so that tests act on a page that has fully loaded.
        main.get().page()!!.webView.finishLoading()
        return main
    }

    private fun ComponentActivity.page() =
        supportFragmentManager.findFragmentById(epic.mychart.android.library.R.id.wp_component_container) as? MyChartWebViewFragment

    @Test
    fun thePageLoadsTheTokenUrlWithTheHeadersAndHandsOnPdfLinksAndDownloads() {
        val main = logIn()
        val page = main.page()!!
        val web = shadowOf(page.webView)
        assertTrue(web.lastLoadedUrl.startsWith(server.url("lakeside/authentication/home?token=")))
        // The headers passed with the load must equal the set held by the shared header manager.
        assertEquals(HttpHeaderFieldsManager.getInstance().headers, web.lastAdditionalHttpHeaders)

        // A PDF URL makes the app show a PdfFragment in the same container; that transaction runs
        // once the main looper is idled.
        web.webViewClient.shouldOverrideUrlLoading(page.webView, server.url("lakeside/portal/letter.pdf"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(epic.mychart.android.library.R.id.wp_component_container) is PdfFragment)
    }

    @Test
    fun aDownloadIsHandedToTheDownloadManagerOnceTheUserAgrees() {
        val main = logIn()
        val page = main.page()!!
        (shadowOf(page.webView).webViewClient as MyChartWebViewClient)
            .onDownloadStart(server.url("lakeside/portal/letter.pdf"), "agent", "attachment; filename=letter.pdf", "application/pdf", 10)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ExternalJumpDialogFragment>().single().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A count of exactly 1 shows the download was queued once.
        assertEquals(1, shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    @Test
    fun completeAndCloseEndsTheWorkflow() {
        val main = logIn()
        val page = main.page()!!
        // complete leaves the activity open; only completeandclose finishes it, and it does so
        // asynchronously, which is why the test waits.
        page.manager.shouldOverrideWorkflow(page, Uri.parse(server.url("lakeside/portal/done?moworkflow=complete")), true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        page.manager.shouldOverrideWorkflow(page, Uri.parse(server.url("lakeside/portal/done?moworkflow=completeandclose")), true)
        waitFor { main.isFinishing }
    }

    /** Plays the page's part: answers the app's questions to the page in turn. */
    private fun MyChartWebViewFragment.answer(vararg values: Boolean) = values.forEach {
        // Each value answers the most recent evaluateJavascript call. Answering runs the
        // fragment's callback, which may ask the next question, so the values must come in the
        // order the fragment asks them.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(it.toString())
    }

    @Test
    fun backGoesThroughThePagesHistoryAndTheMenuItemsAskThePageFirst() {
        val main = logIn()
        val page = main.page()!!
        shadowOf(page.webView).setCanGoBack(true)
        // With history available, back is consumed; after five false answers the fragment falls
        // through to goBack, which is called once.
        assertTrue(page.consumeBackPress())
        page.answer(false, false, false, false, false)
        assertEquals(1, shadowOf(page.webView).goBackInvocations)

        page.onOptionsItemSelected(RoboMenuItem(R.id.wp_mychartweb_finishlater))
        // For finish later, a second answer of true makes the fragment run the page's
        // finishLater() script.
        page.answer(false, true)
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("finishLater()"))
        page.onOptionsItemSelected(RoboMenuItem(R.id.wp_mychartweb_close))
        // Answering false to the close question lets the main activity finish.
        page.answer(false)
        waitFor { main.isFinishing }
    }

    private fun MyChartWebViewFragment.encounter() =
        webArguments.patientContext.let { EncounterContext(it.organization, it.user, it.patient) { "4242" } }

    @Test
    fun continuingCareShowsItsTutorialWhenThePagePausesUntilThePageFailsToLoad() {
        val main = logInController()
        val encounter = main.get().page()!!.encounter()
        // Continuing care is pushed as a new workflow, and the wait ends once its page has loaded
        // the continuing care URL.
        main.get().pushFragment(ContinuingCareComponentAPI().createContinuingCareFragment(encounter, main.get(), null), NavigationType.NEW_WORKFLOW)
        waitFor { shadowOf(main.get().page()!!.webView).lastLoadedUrl?.contains("authentication/continuingcare") == true }
        val page = main.get().page()!!
        // The page starts loading, and the tutorial dialog appears when the activity pauses.
        shadowOf(page.webView).webViewClient.onPageStarted(page.webView, shadowOf(page.webView).lastLoadedUrl, null)
        main.pause()
        val tutorial = ShadowDialog.getLatestDialog()
        assertEquals("Continuing care", shadowOf(tutorial).title)

        // This local helper reports a host lookup failure either for a subresource or for the main
        // frame.
        fun error(mainFrame: Boolean) = shadowOf(page.webView).webViewClient.onReceivedError(page.webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url("lakeside/portal/logo.png"))
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        error(mainFrame = false)
        // A subresource error leaves the tutorial on screen, while a main-frame error dismisses
        // it.
        assertTrue(tutorial.isShowing)
        error(mainFrame = true)
        assertFalse(tutorial.isShowing)
    }

    @Test
    fun theAfterVisitSummaryPdfLinkCarriesTheEncounter() {
        val main = logIn()
        val page = main.page()!!
        val avs = AvsWebViewManager.newInstance(page.encounter())
        avs.onPageStarted(page)
        avs.openDeepLink(page, DeepLink("epichttp://avs-pdf?id=9"), null)
        val opened = shadowOf(main).nextStartedActivity.getParcelableArrayListExtra<Parameter>("queryparameters")
        // The PDF link's own parameters come first, then the encounter id; with no id in the link,
        // only the encounter id is passed.
        assertEquals(listOf(Parameter("id", "9"), Parameter("nowEncounterCSN", "4242")), opened)
        avs.openDeepLink(page, DeepLink("epichttp://avs-pdf"), null)
        assertEquals(listOf(Parameter("nowEncounterCSN", "4242")), shadowOf(main).nextStartedActivity.getParcelableArrayListExtra<Parameter>("queryparameters"))
    }

    @Test
    fun accountSettingsTellsTheAppTheContactPreferencesChanged() {
        val main = logIn()
        val page = main.page()!!
        // With the account settings manager swapped in, finishing a page load sends the contact
        // preferences broadcast.
        page.manager = AccountSettingsWebViewManager()
        shadowOf(page.webView).webViewClient.onPageFinished(page.webView, server.url("lakeside/portal/accountsettings"))
        assertTrue(shadowOf(main.application).broadcastIntents.any {
            it.action == "epic.mychart.android.library.broadcast.AccountSettingsActivity#ACTION_CONTACT_PREFERENCES_UPDATED" })
    }

    @Test
    fun theSymptomCheckersVisitsLinkOpensTheVisitsFeatureAndEndsTheCheck() {
        val main = logIn()
        val page = main.page()!!
        // The symptom checker manager claims the visits URL, starts a new main activity for the
        // visits feature, and finishes the current one.
        assertTrue(SymptomCheckerFragmentManager(false).shouldOverrideWorkflow(page, Uri.parse(server.url("lakeside/portal/visitslist")), true))
        val visits = Robolectric.buildActivity(ComponentActivity::class.java, shadowOf(main).nextStartedActivity).create().start().get().page()!!
        assertEquals("visits", visits.webArguments.feature)
        // the visits page has its server answer before the server stops
        waitFor { shadowOf(visits.webView).lastLoadedUrl != null }
        waitFor { main.isFinishing }
    }

    @Test
    fun theMainScreenKeepsItsHomePageAndAFeaturePageThatGoesBackHomeCloses() {
        val main = logIn()
        assertFalse(main.isFinishing)
        // Following this deep link starts a new main activity for the visits feature.
        main.page()!!.webView.follow("epichttp://visits")
        val feature = Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
        val page = feature.page()!!
        waitFor { shadowOf(page.webView).lastLoadedUrl != null }
        page.webView.finishLoading()
        assertFalse(feature.isFinishing)
        // Finishing a load at the portal home URL closes the feature screen while the main screen
        // stays open.
        page.webView.finishLoading(server.url("lakeside/portal/home"))
        waitFor { feature.isFinishing }
        assertFalse(main.isFinishing)
    }

    @Test
    fun aLogoutLinkLogsOutAndClosesTheMainScreen() {
        val main = logIn()
        val page = main.page()!!
        // a link with no query to read, such as a mail link, opens no feature and leaves the screen as it is
        page.manager.openDeepLink(page, DeepLink("mailto:help@lakeside.example"), null)
        assertFalse(main.isFinishing)
        // The logout link finishes the main screen at once and sets the result code checked below.
        page.manager.openDeepLink(page, DeepLink("epichttp://logout"), null)
        assertTrue(main.isFinishing)
        assertEquals(10001, shadowOf(main).resultCode)
    }

    /** The device's print manager: the names of the jobs handed to it. */
    @Implements(PrintManager::class)
    class PrintManagerShadow {
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
            jobs += printJobName
            return null
        }

        /**
         * This list is static and shared across tests, so the print test clears it first.
         */
        companion object { val jobs = mutableListOf<String>() }
    }

    @Test
    @Config(shadows = [PrintManagerShadow::class])
    fun loadingASignedInPagePrintsNothingAndTheMenusPrintHandsThePageToThePrintManager() {
        PrintManagerShadow.jobs.clear()
        val main = logIn()
        // A login and page load alone hand nothing to the print manager.
        assertEquals(emptyList<String>(), PrintManagerShadow.jobs)
        assertTrue(shadowOf(main).optionsMenu.findItem(R.id.wp_mychartweb_print) != null)
        main.page()!!.onOptionsItemSelected(RoboMenuItem(R.id.wp_mychartweb_print))
        // Choosing Print from the menu hands exactly one named job to the print manager.
        assertEquals(listOf("Lakeside Connect - MyChart"), PrintManagerShadow.jobs)
    }

    @Test
    fun aPortalScriptLoadedTwiceComesFromTheCacheUntilTheSettingsClearIt() {
        val page = logIn().page()!!
        val client = shadowOf(page.webView).webViewClient
        val script = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url("lakeside/portal/scripts/portal.js"))
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The first request is not intercepted, so the web view loads the script itself; later
        // calls return a response once the script has been cached.
        assertNull(client.shouldInterceptRequest(page.webView, script))
        waitFor { client.shouldInterceptRequest(page.webView, script) != null }
        // With the server stopped, the next response can only come from the cache.
        server.stop()
        assertEquals("document.documentElement.className += ' js';", client.shouldInterceptRequest(page.webView, script)!!.data.reader().readText())
        val settings = Robolectric.buildActivity(PreferencesFragmentActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        // Opening the clear-cache preference dialog clears the cache, after which the request is
        // again not intercepted.
        fragment.onDisplayPreferenceDialog(fragment.findPreference(settings.getString(epic.mychart.android.library.R.string.wp_key_preferences_clear_webview_cache))!!)
        assertNull(client.shouldInterceptRequest(page.webView, script))
    }

    @Test
    fun anUnknownButtonStyleGivesNone() = assertEquals(ButtonStyle.NONE, ButtonStyle.getStyleFromValue(7))
}
