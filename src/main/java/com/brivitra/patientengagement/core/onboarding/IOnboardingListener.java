package com.brivitra.patientengagement.core.onboarding;

/**
 * Hears when an onboarding flow shown over a screen is over.
 */
public interface IOnboardingListener {
    void onOnboardingComplete(boolean complete);
}
