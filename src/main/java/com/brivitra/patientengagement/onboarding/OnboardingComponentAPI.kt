/*
 * Keeps the login's list of mid-login onboarding steps and attaches it to the intent of each
 * mid-login screen it builds, so those screens can draw their progress dots. It also draws one
 * page of the home-page onboarding. The steps are shared state: updateMidLoginOnboardingSteps must
 * run before either intent getter, because an intent carries whatever list is held when it is
 * built.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView

/**
 * The onboarding component: the login's mid-login screens, each given the login's steps for its
 * progress dots.
 */
class OnboardingComponentAPI : IOnboardingComponentAPI {
    /**
     * Starts empty, so an intent built before any update carries an empty list and its screen has
     * no steps to show as dots.
     */
    private var steps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>()

    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>) {
        // Keeps the caller's list object itself rather than a copy.
        this.steps = steps
    }

    /**
     * The same list goes under the same key to both screens, so both read the steps in the same
     * way.
     */
    override fun getSecondaryLoginSetupActivityIntent(context: Context): Intent =
        Intent(context, SecondaryLoginSetupView::class.java).putExtra(EXTRA_MID_LOGIN_PROGRESS_DOTS, steps)

    override fun getOrgTermsConditionsActivityIntent(context: Context): Intent =
        Intent(context, OrgTermsConditionsView::class.java).putExtra(EXTRA_MID_LOGIN_PROGRESS_DOTS, steps)

    /** The page fills the screen; its video button shows only with a video, its next button as an arrow or as "Get started". */
    @Composable
    override fun HomePageOnboardingStepView(
        stepNumber: Int, headerText: String, imageResId: Int, titleText: String, descriptionText: String,
        showVideoIcon: Boolean, showNextIcon: Boolean, onNextClickedFunction: () -> Unit, onPrevClickedFunction: () -> Unit,
        onVideoClickedFunction: () -> Unit, videoUrl: String?
    ) {
        Surface(Modifier.fillMaxSize()) {
            // Children sit 16dp apart and the whole group is centred vertically on the screen.
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)) {
                Text(headerText, style = MaterialTheme.typography.h6)
                Image(painterResource(imageResId), contentDescription = null, modifier = Modifier.size(96.dp))
                Text(titleText, style = MaterialTheme.typography.h5)
                Text(descriptionText)
                // Both conditions are needed: with showVideoIcon true but videoUrl null, no play
                // button appears. The URL is not passed to the click callback, so that callback
                // has to know the video itself.
                if (showVideoIcon && videoUrl != null) {
                    IconButton(onClick = onVideoClickedFunction) { Icon(Icons.Filled.PlayArrow, stringResource(R.string.wp_home_onboarding_play_video)) }
                }
                // Both branches call onNextClickedFunction; showNextIcon only chooses between an
                // arrow icon and a "Get started" text button.
                if (showNextIcon) {
                    IconButton(onClick = onNextClickedFunction) { Icon(Icons.Filled.ArrowForward, stringResource(R.string.wp_home_onboarding_next)) }
                } else {
                    Button(onClick = onNextClickedFunction) { Text(stringResource(R.string.wp_home_onboarding_get_started)) }
                }
            }
        }
    }

    private companion object {
        /**
         * The key both intents use for the steps; a screen reading them must use this exact
         * string.
         */
        const val EXTRA_MID_LOGIN_PROGRESS_DOTS = "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"
    }
}
