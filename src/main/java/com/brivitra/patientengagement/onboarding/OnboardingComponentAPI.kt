package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView

/**
 * The onboarding component: the login's mid-login screens, each given the login's steps for its
 * progress dots.
 */
class OnboardingComponentAPI : IOnboardingComponentAPI {
    private var steps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>()

    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>) {
        this.steps = steps
    }

    override fun getSecondaryLoginSetupActivityIntent(context: Context): Intent =
        Intent(context, SecondaryLoginSetupView::class.java).putExtra(EXTRA_MID_LOGIN_PROGRESS_DOTS, steps)

    override fun getOrgTermsConditionsActivityIntent(context: Context): Intent =
        Intent(context, OrgTermsConditionsView::class.java).putExtra(EXTRA_MID_LOGIN_PROGRESS_DOTS, steps)

    private companion object {
        const val EXTRA_MID_LOGIN_PROGRESS_DOTS = "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"
    }
}
