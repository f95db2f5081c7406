package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * What the device remembers about who signs in where, in the app's "_sys" preferences:
 * <ul>
 * <li>the selected organization, and the '^'-separated list of organizations chosen at org
 * selection ("Preference_Webservers");</li>
 * <li>per organization (keys under getOrgKey(orgId) + "#"): its credentials, user preferences,
 * and its secondary sign-in: the user whose device token is saved, the user enrolled for
 * biometrics, the passcode's hash and the count of wrong passcodes;</li>
 * <li>the device key, which the server registers as the device token of the saved user.</li>
 * </ul>
 * A pending sign-in (an account switch waiting for the next login) is kept for the process only.
 */
public final class CurrentUser {
    /** LoginResultCode values: SUCCESS, SECONDARY_LOGIN_INCORRECT_PASSCODE(_DISABLED). */
    static final int LOGIN_SUCCESS = 1;
    static final int LOGIN_INCORRECT_PASSCODE = 10000;
    static final int LOGIN_INCORRECT_PASSCODE_DISABLED = 10001;
    static final int MAX_PASSCODE_ATTEMPTS = 5;

    private static final String KEY_SELECTED_ORG = "Preference_SelectedOrg";
    private static final String KEY_WEBSERVERS = "Preference_Webservers";
    private static final String KEY_DEVICE_KEY = "MyChart_DeviceKey";
    private static final String KEY_DEVICE_ID = "MyChart_DeviceId";
    private static final String CREDENTIALS = "#Credentials";
    private static final String TOKEN_USER = "#TokenUser";
    private static final String BIOMETRIC_USER = "#BiometricUser";
    private static final String PASSCODE = "#Passcode";
    private static final String PASSCODE_FAILURES = "#PasscodeFailures";
    private static final String KEY_ACCOUNT_ID = "MyChart_AccountId";
    /** Before the key of a cached Google access token, kept as "token&&&expiry in milliseconds". */
    public static final String KEY_ACCESS_TOKEN = "MyChart_AccessToken#";

    private static boolean pendingLogin;

    private CurrentUser() {}

    // region Organizations

    public static String getSelectedOrgId() {
        return AppPreferences.getString(KEY_SELECTED_ORG, "");
    }

    public static void setSelectedOrg(String orgId) {
        AppPreferences.putString(KEY_SELECTED_ORG, orgId);
    }

    /** Selects the organization and adds it to the organizations chosen at org selection. */
    public static void saveSelectedOrg(Context context, String orgId) {
        SharedPreferences prefs = prefs(context);
        String webServers = prefs.getString(KEY_WEBSERVERS, "");
        SharedPreferences.Editor editor = prefs.edit().putString(KEY_SELECTED_ORG, orgId);
        if (!("^" + webServers).contains("^" + orgId + "^")) {
            editor.putString(KEY_WEBSERVERS, webServers + orgId + "^");
        }
        editor.apply();
    }

    public static void clearCurrentOrg(Context context) {
        prefs(context).edit().remove(KEY_SELECTED_ORG).apply();
    }

    public static void clearOrgSelection(Context context) {
        prefs(context).edit().remove(KEY_WEBSERVERS).apply();
    }

    /** Forgets everything kept for the organization, including its device and passcode sign-in. */
    public static void clearOrgState(Context context, String orgId) {
        SharedPreferences prefs = prefs(context);
        String prefix = getOrgKey(orgId) + "#";
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void saveOrgCredentials(String accessToken, String orgId) {
        AppPreferences.putString(getOrgKey(orgId) + CREDENTIALS, accessToken);
    }

    public static boolean isOrgConnected(String orgId) {
        return !MetadataUtil.isNullOrEmpty(AppPreferences.getString(getOrgKey(orgId) + CREDENTIALS, null));
    }

    public static String getOrgKey(String appOrgId) {
        return "Org_" + formatOrgId(appOrgId, false);
    }

    /** Trimmed, and upper-cased unless mixed case is kept. */
    public static String formatOrgId(String orgId, boolean isMixedCase) {
        if (orgId == null) {
            return "";
        }
        return isMixedCase ? orgId.trim() : orgId.trim().toUpperCase(Locale.US);
    }

    /** An organization-level preference is kept under the selected organization. */
    public static void storeUserPreference(String key, String value, boolean isOrgLevel) {
        AppPreferences.putString(isOrgLevel ? selectedOrgKey() + "#" + key : key, value);
    }

    // endregion

    // region Device token, biometric and passcode sign-in

    /** This device's key, created on first use; the server registers it as the device token. */
    public static String getCurrentUserKey() {
        return randomIdUnder(KEY_DEVICE_KEY);
    }

    /**
     * This device's account for the services it links to the patient's record (Google Fit): a
     * random id created on first use, by which the organization lists the link among the patient's
     * linked devices.
     */
    public static String getAccountId() {
        return randomIdUnder(KEY_ACCOUNT_ID);
    }

    /** The random id kept under the key, created on first use. */
    private static String randomIdUnder(String key) {
        String id = AppPreferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            AppPreferences.putString(key, id);
        }
        return id;
    }

    /** The Google access token cached under the key, or null. */
    public static String getStoredAccessToken(String key) {
        return AppPreferences.getString(KEY_ACCESS_TOKEN + key, null);
    }

    /** The server's id for this device, from its answer to the registration. */
    public static String getDeviceId() {
        return AppPreferences.getString(KEY_DEVICE_ID, null);
    }

    public static void setDeviceId(String deviceId) {
        AppPreferences.putString(KEY_DEVICE_ID, deviceId);
    }

    /** Saves the device token for username at the selected organization. */
    public static void saveToken(String username) {
        AppPreferences.putString(selectedOrgKey() + TOKEN_USER, username);
    }

    public static void onBiometricEnrolled(Context context) {
        prefs(context).edit().putString(selectedOrgKey() + BIOMETRIC_USER, AppPreferences.getString(selectedOrgKey() + TOKEN_USER, null)).apply();
    }

    /** The device token for username, or null when none is saved for that user. */
    public static String getLoginToken(String username) {
        return MetadataUtil.isSameUsername(username, AppPreferences.getString(selectedOrgKey() + TOKEN_USER, null)) ? getCurrentUserKey() : null;
    }

    public static String getTokenLoginUsername(String token) {
        return getCurrentUserKey().equals(token) ? AppPreferences.getString(selectedOrgKey() + TOKEN_USER, null) : null;
    }

    /**
     * The device token for a user enrolled for biometrics, once the biometric prompt has unlocked
     * the cipher; null otherwise.
     */
    public static String getBiometricToken(String username, Cipher cipher) {
        if (cipher == null || !MetadataUtil.isSameUsername(username, AppPreferences.getString(selectedOrgKey() + BIOMETRIC_USER, null))) {
            return null;
        }
        try {
            cipher.doFinal(username.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
        return getCurrentUserKey();
    }

    public static boolean hasBiometricToken(String orgKey) {
        return !MetadataUtil.isNullOrEmpty(AppPreferences.getString(orgKey + BIOMETRIC_USER, null));
    }

    /** After a username change, the saved device token and biometric enrollment follow it. */
    public static void syncPasscodeToken(String newUsername) {
        for (String key : new String[] {selectedOrgKey() + TOKEN_USER, selectedOrgKey() + BIOMETRIC_USER}) {
            if (AppPreferences.getString(key, null) != null) {
                AppPreferences.putString(key, newUsername);
            }
        }
    }

    /** Sets the selected organization's passcode, kept as its hash. */
    public static void savePasscode(String passcode) {
        AppPreferences.putString(selectedOrgKey() + PASSCODE, hash(passcode));
    }

    public static boolean hasPasscode() {
        return AppPreferences.getString(selectedOrgKey() + PASSCODE, null) != null;
    }

    /**
     * Checks the passcode of the user with the saved device token. The MAX_PASSCODE_ATTEMPTS-th
     * wrong passcode in a row turns passcode and device sign-in off for the organization.
     */
    public static int loginWithPasscode(Context context, String username, String passcode) {
        String orgKey = selectedOrgKey();
        String savedHash = AppPreferences.getString(orgKey + PASSCODE, null);
        if (savedHash == null) {
            return LOGIN_INCORRECT_PASSCODE_DISABLED;
        }
        if (getLoginToken(username) != null && savedHash.equals(hash(passcode))) {
            AppPreferences.remove(orgKey + PASSCODE_FAILURES);
            return LOGIN_SUCCESS;
        }
        long failures = AppPreferences.getLong(orgKey + PASSCODE_FAILURES, 0) + 1;
        if (failures >= MAX_PASSCODE_ATTEMPTS) {
            clearOrgState(context, getSelectedOrgId());
            return LOGIN_INCORRECT_PASSCODE_DISABLED;
        }
        AppPreferences.putLong(orgKey + PASSCODE_FAILURES, failures);
        return LOGIN_INCORRECT_PASSCODE;
    }

    /** The wrong passcodes in a row the user may still enter before passcode sign-in is turned off. */
    public static int getRemainingPasscodeAttempts() {
        return (int) (MAX_PASSCODE_ATTEMPTS - AppPreferences.getLong(selectedOrgKey() + PASSCODE_FAILURES, 0));
    }

    /** A passcode is kept as the hex SHA-256 of its UTF-8 bytes. */
    static String hash(String passcode) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(passcode.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Sign-in state

    public static void setSessionFlag(boolean isPending) {
        pendingLogin = isPending;
    }

    public static boolean hasPendingLogin() {
        return pendingLogin;
    }

    /** A completed sign-in ends the pending one. */
    public static void onAppResume() {
        pendingLogin = false;
    }

    /** The organization's support address, from the branding. */
    public static String getSupportEmail() {
        return MyChartManager.applicationContext.getString(R.string.Branding_Support_Email_Address);
    }

    /** Clears what the signed-in account left behind: its login state. */
    public static void cleanUp(String accountId) {
        resetLoginState();
    }

    public static void resetLoginState() {
        pendingLogin = false;
        AppPreferences.remove(selectedOrgKey() + PASSCODE_FAILURES);
    }

    public static void clearAllData() {
        pendingLogin = false;
        AppPreferences.get().edit().clear().apply();
    }

    /** "MyChart/&lt;version&gt; (Linux; Android &lt;release&gt;; &lt;model&gt;)". */
    public static String getUserAgent() {
        Context context = MyChartManager.applicationContext;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return "MyChart/" + (version == null ? "0" : version) + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    // endregion

    private static String selectedOrgKey() {
        return getOrgKey(getSelectedOrgId());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
    }
}
