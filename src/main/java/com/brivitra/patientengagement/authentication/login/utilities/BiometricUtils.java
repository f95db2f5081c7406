/*
 * Decides whether biometric login can be offered, asking BiometricManager from Android 10 (Q) on
 * and FingerprintManager on older versions.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public final class BiometricUtils {
    private BiometricUtils() {
    }

    /** Whether the device can authenticate the user biometrically (hardware present and enrolled). */
    public static boolean isBiometricAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            // The no-argument canAuthenticate() reports success only with both hardware and an
            // enrolled biometric; a missing service counts as unavailable.
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        return fingerprints != null && fingerprints.isHardwareDetected() && fingerprints.hasEnrolledFingerprints();
    }
}
