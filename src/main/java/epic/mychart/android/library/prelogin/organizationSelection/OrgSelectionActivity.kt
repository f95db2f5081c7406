package epic.mychart.android.library.prelogin.organizationSelection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognizerIntent
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.onboarding.OnboardingWelcomeActivity
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.preferences.PreferencesFragmentActivity
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionHeaderView
import epic.mychart.android.library.utilities.CurrentUser

/**
 * The launcher: the organizations from the phonebook under a search header. Choosing one selects
 * it and opens its login screen.
 */
class OrgSelectionActivity : MyChartActivity() {
    companion object {

        /**
         * This lives in the companion, so it outlives the activity across recreation. onCreate
         * replaces it only on a fresh start.
         */
        private var orgSelectionState = OrgSelectionState()

        /** The state the header views and the list share; a new screen starts a new one. */
        fun getOrgSelectionState() = orgSelectionState

        @JvmStatic
        fun createIntent(context: Context) = Intent(context, OrgSelectionActivity::class.java)

        /** Opens the camera, which reads an organization's QR code. */
        @JvmStatic
        fun startQrCodeScan(context: Context) = context.startActivity(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A branded build has its organization: it goes straight to that organization's login.
        if (MyChartManager.isBrandedApp()) {
            // With no branded server nothing opens, but the activity still finishes.
            WebServer.getBrandedServer(this)?.let { onOrgChosen(it) }
            finish()
            return
        }
        // The EULA and privacy policy come first, unless the branding skips them.
        if (savedInstanceState == null && !resources.getBoolean(R.bool.Branding_New_Login_Page_Skip_EULA)
            && IAuthenticationComponentHostingApplication.getInstance()?.isEULAAccepted(this) == false) {
            startActivity(OnboardingWelcomeActivity.createIntent(this))
        }
        if (savedInstanceState == null) {
            // Only a fresh start resets the state, so after recreation the search text and results
            // carry over.
            orgSelectionState = OrgSelectionState()
        }
        // Registered in onCreate, before the activity starts, as the result API requires. Only the
        // first recognition result fills the search bar.
        val voiceToText = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                ?.let { orgSelectionState.searchBarText.value = it }
        }
        setContent {
            Column {
                OrgSelectionHeaderView(voiceToText) { startActivity(Intent(this@OrgSelectionActivity, PreferencesFragmentActivity::class.java)) }
                val state = getOrgSelectionState()
                // The empty message waits until loading has finished or failed, so it never shows
                // while loading.
                if (state.isOrgConnectionEstablished.value && state.organizations.isEmpty()) {
                    Text(stringResource(R.string.wp_org_selection_no_organizations), Modifier.padding(16.dp))
                }
                LazyColumn {
                    items(state.orgResponseList) { org ->
                        Text(org.organizationName, Modifier.fillMaxWidth().clickable { onOrgChosen(org) }.padding(16.dp))
                    }
                }
            }
        }
        val myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        // Captured here so that a late callback fills the state this screen started with, even if
        // the shared state has since been replaced.
        val state = orgSelectionState
        if (myChartRef == null) {
            // Without the MyChartRef component the list counts as loaded and empty, so the empty
            // message shows.
            state.onOrganizationsLoaded(null)
        } else {
            myChartRef.loadOrganizations(this, OnWebServiceCompleteListener<List<IPhonebookEntry>?> { state.onOrganizationsLoaded(it) })
        }
    }

    private fun onOrgChosen(org: IPhonebookEntry) {
        // The selection is saved before the application hears of it and before login opens.
        CurrentUser.saveSelectedOrg(this, org.orgId)
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            ?.onOrgSelected(this, org)
        startActivity(Intent(this, LoginActivity::class.java))
    }
}

/**
 * What the organization selection screen shows: the organizations loaded, those matching the
 * search text (best match first), and the search and location state of its header.
 */
class OrgSelectionState {
    val searchBarText = mutableStateOf("")
    val searchActive = mutableStateOf(false)
    val locationDialogVisible = mutableStateOf(false)
    /** Whether the organizations have been loaded (or failed to load). */
    val isOrgConnectionEstablished = mutableStateOf(false)
    val requestorFocusRequester = FocusRequester()
    var organizations by mutableStateOf(emptyList<IPhonebookEntry>())
    var orgResponseList by mutableStateOf(emptyList<IPhonebookEntry>())

    /** The organizations that loadOrganizations delivered; null on error. */
    fun onOrganizationsLoaded(entries: List<IPhonebookEntry>?) {
        // A null result is treated as no organizations.
        organizations = entries.orEmpty()
        isOrgConnectionEstablished.value = true
        searchOrganizations()
    }

    /** Keeps the organizations that match the search text, ranked by WebServer.searchRank. */
    fun searchOrganizations() {
        val text = searchBarText.value.trim()
        // Blank text shows every organization in load order. Otherwise only WebServer entries can
        // match, and other entries drop out. sortedBy is stable, so entries with equal ranks keep
        // their load order.
        orgResponseList = if (text.isEmpty()) organizations else organizations.filterIsInstance<WebServer>()
            .map { it to it.searchRank(text) }
            .filter { it.second != WebServer.CustomerSearchRank.NO_MATCH }
            .sortedBy { it.second }
            .map { it.first }
    }

    /** The header is on screen: show the organizations for its search text. */
    fun onHeaderViewLaunched() = searchOrganizations()

    fun getLocationText(context: Context): String {
        // Without the MyChartRef component the location reads as off. The permission is checked
        // again on every call.
        val myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        return context.getString(
            if (myChartRef?.isLocationPermissionGranted(context) == true) R.string.wp_org_selection_location_on
            else R.string.wp_org_selection_location_off
        )
    }
}
