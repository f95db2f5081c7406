/*
 * Carries a URL into this prompt through the launch intent under a private extra key, then reads
 * it back when the user accepts the browser dialog shown in onCreate. Only the accept callback
 * opens anything, and each of the dialog's three callbacks ends the activity.
 */
package epic.mychart.android.library.springboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.IntentUtil
import epic.mychart.android.library.R

/**
 * Asks the user before opening the URL passed in the launch intent outside the app.
 * The activity finishes whether the prompt is accepted, declined or cancelled.
 */
class ExternalJumpPromptActivity : AppCompatActivity() {

    companion object {
        private val urlKeyExtra = "URL_KEY"

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, ExternalJumpPromptActivity::class.java)
            intent.putExtra(urlKeyExtra, url)
            return intent
        }
    }

    private fun openUrl() {
        val url = getUrl()
        if (!url.isNullOrBlank()) {
            // A null browser intent returns quietly, so accepting the prompt can end the activity
            // without opening any page.
            val intent = IntentUtil.getBrowserIntent(url) ?: return
            // Assigning flags overwrites any flags that getBrowserIntent set, leaving
            // FLAG_ACTIVITY_NEW_TASK as the only one.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun getUrl(): String? {
        // A missing extra gives null, which openUrl treats like a blank URL and skips.
        return if (intent.hasExtra(urlKeyExtra)) {
            intent.getStringExtra(urlKeyExtra)
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_activity_external_jump)
        MyChartWebViewFragment.showOpenInBrowserDialog(
            this,
            { _, _ ->
                openUrl()
                finish()
            },
            { _, _ -> finish() },
            { finish() })
    }
}
