/*
 * Drives the settings screen through a helper that changes a preference the way the screen does:
 * the listener first, then the stored value. It checks that a custom server URL broadcasts a
 * phonebook change and that the phonebook then loads from the local server. It also checks that a
 * custom locale is mapped and that the about dialog shows the year. The server, activity and
 * fragment are created when each test instance is constructed.
 */
package epic.mychart.android.library.preferences

import testing.waitFor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.PhonebookInfo
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper
import epic.mychart.android.library.utilities.LocaleUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.OrgServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val server = OrgServer.start()
    /**
     * The activity is set up at construction, so its settings fragment is attached to
     * android.R.id.content and ready to query.
     */
    private val activity = Robolectric.buildActivity(PreferencesFragmentActivity::class.java).setup().get()
    private val settings = activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment

    @After
    fun stopServer() = server.stop()

    /** As the screen does on a change: the listener first, then the stored value. */
    private fun <T : Preference> change(key: String, value: Any) {
        // The non-null assertion fails the test if the key is not on the screen.
        val preference = settings.findPreference<T>(key)!!
        // The value is stored only if the change listener accepts it, and a rejected value leaves
        // the preference unchanged. The value must match the preference type, or the cast throws,
        // and other preference types are never stored.
        if (preference.callChangeListener(value)) when (preference) {
            is SwitchPreference -> preference.isChecked = value as Boolean
            is EditTextPreference -> preference.text = value as String
        }
        // Runs work the listener posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCustomServerUrlSetOnTheScreenIsWhereTheOrganizationsComeFrom() {
        // Holds each received action, which is nullable because Intent.action can be null.
        val sent = mutableListOf<String?>()
        BroadcastManager.registerReceiver(activity, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { sent.add(intent.action) }
        }, MyChartManager.ACTION_INTERNAL_PHONEBOOK_CHANGED)
        // The testing header being visible is the precondition for the custom server preferences.
        assertTrue(settings.findPreference<Preference>(activity.getString(R.string.wp_key_preferences_testing_header))!!.isVisible)

        change<SwitchPreference>(MyChartManager.sPrefKeyCustomServerSwitch, true)
        change<EditTextPreference>(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl())
        // Across both changes exactly one phonebook-changed broadcast is sent.
        assertEquals(listOf(MyChartManager.ACTION_INTERNAL_PHONEBOOK_CHANGED), sent)

        var phonebook: PhonebookInfo? = null
        // The phonebook is delivered through a callback, and any error fails the test by throwing.
        PhonebookHelper.loadPhonebook(activity, object : PhonebookHelper.PhonebookCallback {
            override fun onSuccess(phonebookInfo: PhonebookInfo, isCacheHit: Boolean) { phonebook = phonebookInfo }
            override fun onError(error: WebServiceError) = throw AssertionError(error.toString())
        })
        waitFor { phonebook != null }
        // Organizations keep the order of the local server's phonebook.
        assertEquals(listOf("Riverbend Health", "Lakeside Clinics"), phonebook!!.servers.map { it.organizationName })
    }

    @Test
    fun theTestersPseudoLocaleBecomesMongolian() {
        // The tester's pseudo-locale tag is mapped to the selected locale mn-MN.
        change<EditTextPreference>(activity.getString(R.string.wp_key_preferences_custom_locale), "zz-epic")
        assertEquals("mn-MN", LocaleUtil.getSelectedLocale().identifier)
    }

    @Test
    fun aboutShowsTheYear() {
        // Opens the about dialog directly, and idling the looper lets it show.
        settings.onDisplayPreferenceDialog(settings.findPreference(activity.getString(R.string.wp_key_preferences_about))!!)
        shadowOf(Looper.getMainLooper()).idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text
        // The message must end with the current year as read from Calendar.
        assertTrue(message.endsWith(Calendar.getInstance().get(Calendar.YEAR).toString()))
    }
}
