package epic.mychart.android.library.utilities;

import android.content.Context;

/**
 * Whether biometric or passcode login is set up for an organization on this device, kept per
 * organization in the settings.
 */
public final class SecondaryLoginUtil {
    private SecondaryLoginUtil() {
    }

    private static String biometricKey(String orgId) {
        // The org id is appended directly, so a setting is found only under the same id. A null id
        // gives "SecondaryLogin_Biometricnull".
        return "SecondaryLogin_Biometric" + orgId;
    }

    private static String passcodeKey(String orgId) {
        return "SecondaryLogin_Passcode" + orgId;
    }

    public static boolean isBiometricLoginEnabled(String orgId) {
        // An unset key reads as off, so clearing it is the same as turning it off.
        return PreferenceUtil.isEnabled(biometricKey(orgId));
    }

    public static boolean isPasscodeLoginEnabled(String orgId) {
        return PreferenceUtil.isEnabled(passcodeKey(orgId));
    }

    public static void clearBiometricLogin(Context context, String orgId) {
        PreferenceUtil.remove(biometricKey(orgId));
    }

    public static void clearPasscodeLogin(Context context, String orgId) {
        PreferenceUtil.remove(passcodeKey(orgId));
    }
}
