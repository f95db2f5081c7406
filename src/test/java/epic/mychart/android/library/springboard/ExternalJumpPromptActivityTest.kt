/*
 * Checks the prompt shown before opening an external link. The prompt activity is built from
 * createIntent with a URL and shows an alert. Confirming it starts an ACTION_VIEW intent for that
 * URL and finishes the activity.
 */
package epic.mychart.android.library.springboard

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import epic.mychart.android.library.customobjects.MyChartManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ExternalJumpPromptActivityTest {
    @Test
    fun confirmingThePromptOpensTheLinkInTheBrowser() {
        val context = MyChartManager.applicationContext
        // Accessibility and touch exploration are turned on before the activity is built, so its
        // setup reads these states.
        shadowOf(context.getSystemService(AccessibilityManager::class.java)).apply {
            setEnabled(true)
            setTouchExplorationEnabled(true)
        }
        val activity = Robolectric.buildActivity(ExternalJumpPromptActivity::class.java,
            ExternalJumpPromptActivity.createIntent(context, "https://example.org/page")).setup().get()

        // The prompt is the latest alert dialog, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()

        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://example.org/page"), browser.data)
        // The prompt finishes itself after starting the browser intent.
        assertTrue(activity.isFinishing)
    }
}
