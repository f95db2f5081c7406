/*
 * Tests the onboarding welcome activity that the Compose rule launches under Robolectric. The
 * access button becomes enabled only when both toggleable boxes are on. Tapping it stores the EULA
 * acceptance in AppPreferences and finishes the activity. The EULA link starts the contents
 * viewer, and that viewer's accept button checks the first box. The access button is a classic
 * view found by walking the window's view tree, while the boxes and link text are reached through
 * Compose semantics.
 */
package com.brivitra.patientengagement.onboarding

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.view.children
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.onboarding.views.OnboardingEulaContentsView
import epic.mychart.android.library.utilities.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingWelcomeActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<OnboardingWelcomeActivity>()

    private fun accessButton(): CoreButton {
        // Depth-first search that checks a view before its children and returns the first
        // CoreButton, or null if none exists, in which case the !! fails the test.
        fun find(view: View): CoreButton? = view as? CoreButton ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        return find(rule.activity.window.decorView)!!
    }

    @Test
    fun accessIsEnabledOnlyWithBothDocumentsCheckedAndStoresTheAcceptance() {
        // The indexes rely on the order Compose reports toggleable nodes, and the viewer test
        // below takes index 0 as the EULA's box.
        val boxes = rule.onAllNodes(isToggleable())
        assertFalse(accessButton().isEnabled)
        boxes[0].performClick()
        // waitForIdle lets recomposition settle before the button's enabled state is read.
        rule.waitForIdle()
        assertFalse(accessButton().isEnabled)
        boxes[1].performClick()
        rule.waitForIdle()
        assertTrue(accessButton().isEnabled)

        accessButton().performClick()
        assertTrue(AppPreferences.getBoolean(OnboardingWelcomeActivity.PREF_KEY_EULA_ACCEPTED, false))
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun acceptingTheEulaInItsViewerChecksItsBox() {
        rule.onNodeWithText(rule.activity.getString(R.string.wp_onboarding_eula_name), substring = true)
            .performSemanticsAction(SemanticsActions.OnClick) // as a screen reader opens the link
        // The link's intent is only recorded, not launched; the viewer is built from it by hand
        // below.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(OnboardingEulaContentsView::class.java.name, intent.component!!.className)
        // A default of true makes this check fail when the extra is missing, so it proves the
        // extra is present and false.
        assertFalse(intent.getBooleanExtra("USE_PRIVACY_URL", true))

        val viewer = Robolectric.buildActivity(OnboardingEulaContentsView::class.java, intent).setup().get()
        rule.onNodeWithText(rule.activity.getString(R.string.wp_onboarding_document_accept_button)).performClick()
        rule.waitForIdle()
        assertTrue(viewer.isFinishing)
        // Back in the welcome activity, the EULA's box is on once the viewer finishes.
        rule.onAllNodes(isToggleable())[0].assertIsOn()
    }
}
