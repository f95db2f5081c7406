package com.brivitra.patientengagement.onboarding.views

/**
 * One dot of the mid-login progress: a step of the login's onboarding.
 */
interface IMidLoginProgressDot
