/*
 * Holds the login web service's answer as Gson reads it. Each field takes the JSON key in its
 * @SerializedName and is read back through a getter. An absent key leaves null for objects and
 * boxed values, false or 0 for primitives, and the field's own initial value where it has one. The
 * transient fields are skipped by Gson and form separate client-side state: the login flow sets
 * them through their setters as steps finish, and they start false or null. Feature availability
 * arrives as one bit mask per year, which getFeatures picks out by year and
 * hasAvailableFeaturesHelper tests against a set of flags.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The login web service's answer to a login (JSON).
 */
public class AuthenticateResponse {
    /**
     * Read from the Status string by constant name, so the server's spelling must match exactly.
     * With Gson's default enum handling, a name that matches no constant leaves status null.
     */
    public enum LoginStatus {
        Success, Failed, PasswordExpired, LoginInactive, LoginDeleted, LoginExpired, UnauthorizedWebsite, NonHomeAccess,
        ReHomeOrMergeInProgress, RemotelyAuthorized, RemoteAuthorizationFailed, RemoteProxyLogin, RemoteProxySelfLogin,
        PointerMisMatch, RedirectToHome, LoginServerError, ProxyOnly, MaxAttemptsExceeded, AppVersionTooLow,
        SecondaryLoginUnknownError, SecondaryLoginInvalidAuthToken, SecondaryLoginDeviceInActive, SecondaryLoginDeviceNotFound,
        SecondaryLoginPasswordChanged
    }

    /**
     * Sent as ShowTerms; a missing value leaves getShowTerms() null, which is neither constant.
     */
    public enum TermsStatus {
        DoNotShow, Show
    }

    /**
     * Parsed from TwoFactorStatus by name, like LoginStatus; Unknown is one of the constants and
     * differs from the null left when the key is absent.
     */
    public enum TwoFactorAuthenticationStatus {
        Disabled, NotRequired, Unknown, Required, EnrollmentRequired
    }

    /** The server features enabled for the user, by name (e.g. PROXYACCESS). */
    public static class FeatureInformation {
        /**
         * Starts as an empty list, so the getter returns an empty list rather than null when the
         * JSON object has no EnabledFeatures key.
         */
        @SerializedName("EnabledFeatures") private List<String> enabledFeatures = new ArrayList<>();

        public List<String> getEnabledFeatures() { return enabledFeatures; }
    }

    /**
     * Null when the answer has no Status key, so callers comparing it to a constant need to allow
     * for null.
     */
    @SerializedName("Status") private LoginStatus status;
    @SerializedName("AccountID") private String accountId;
    @SerializedName("Token") private String token;
    @SerializedName("PatientUsername") private String patientUsername;
    @SerializedName("Nickname") private String nickname;
    @SerializedName("PhotoUrl") private String photoUrl;
    /**
     * Boxed, so an absent ColorIndex is null rather than a colour index of 0.
     */
    @SerializedName("ColorIndex") private Integer colorIndex;
    @SerializedName("SecurityPoints") private List<String> securityPoints;
    /**
     * The three account-kind flags are primitives and read as false when the server leaves them
     * out; isPatient() derives from proxyOnly alone.
     */
    @SerializedName("IsPatientOnlyAccount") private boolean patientOnlyAccount;
    @SerializedName("IsProxyOnly") private boolean proxyOnly;
    @SerializedName("IsRestrictedToProxySubjectAccess") private boolean restrictedToProxySubjectAccess;
    @SerializedName("ShowTerms") private TermsStatus showTerms;
    @SerializedName("SessionTicket") private String sessionTicket;
    /**
     * Both timeouts are kept exactly as sent, in whatever unit the server uses, and are 0 when
     * absent.
     */
    @SerializedName("SessionTimeout") private long sessionTimeout;
    @SerializedName("InactivityTimeout") private long inactivityTimeout;
    @SerializedName("PrimaryLocaleID") private String primaryLocaleId;
    @SerializedName("UnauthenticatedLocaleID") private String unauthenticatedLocaleId;
    @SerializedName("UnauthenticatedLanguageCodes") private List<String> unauthenticatedLanguageCodes;
    @SerializedName("RedirectToHomeUrl") private String redirectToHomeUrl;
    @SerializedName("MaskedEmail") private String maskedEmail;
    @SerializedName("MaskedPhone") private String maskedPhone;
    /**
     * Boxed so that a missing Allowed or Trusted key can be told apart from an explicit false.
     */
    @SerializedName("Allowed") private Boolean allowed;
    @SerializedName("Trusted") private Boolean trusted;
    @SerializedName("AllowRxRefill") private boolean allowRxRefill;
    @SerializedName("ShowNonProductionWarning") private boolean showNonProductionWarning;
    @SerializedName("FinlandEnv") private boolean finlandEnv;
    @SerializedName("UsingBluetoothBeacons") private boolean usingBluetoothBeacons;
    @SerializedName("RequiresCopyrightLink") private boolean requiresCopyrightLink;
    @SerializedName("LoginCookies") private ArrayList<String> loginCookieList;
    /**
     * One bit mask per year, starting at 2011 in index 0; see getFeatures for how a year is
     * mapped.
     */
    @SerializedName("Features") private long[] features;
    /**
     * Initialized, like enabledFeatures inside it, so getFeatureInformation() is non-null unless
     * the JSON gives FeatureInformation as an explicit null.
     */
    @SerializedName("FeatureInformation") private FeatureInformation featureInformation = new FeatureInformation();
    @SerializedName("TwoFactorStatus") private TwoFactorAuthenticationStatus twoFactorStatus;
    @SerializedName("TwoFactorAllowedDestinations") private String twoFactorAllowedDestinations;
    @SerializedName("AllowTrustedDevices") private boolean allowTrustedDevices;
    @SerializedName("IsReadOnlyServer") private boolean readOnlyServer;
    @SerializedName("CanRedirectToPasswordReset") private boolean canRedirectToPasswordReset;
    @SerializedName("MaxPasswordResetTriesReached") private boolean maxPasswordResetTriesReached;
    /**
     * The only server field with a setter, so the client can replace the user name the server
     * sent.
     */
    @SerializedName("AuthUsername") private String authUsername;
    @SerializedName("SamlToken") private String samlToken;

    // Set during the login, not sent by the server: the patients loaded and the steps done.
    private transient List<PatientAccess> patientAccesses;
    /**
     * These progress flags all start false and change only through their setters; Gson neither
     * reads nor writes them because they are transient.
     */
    private transient boolean brandingSettingsLoadedDone;
    private transient boolean twoFactorSuccessful;
    private transient boolean passwordExpiredSuccessful;
    private transient boolean termsAndConditionsSuccessful;
    private transient boolean myChartRefAsyncLoginDone;
    private transient boolean secondaryLoginSetupSuccessful;

    public LoginStatus getStatus() { return status; }
    public String getAccountId() { return accountId; }
    public String getToken() { return token; }
    public String getPatientUsername() { return patientUsername; }
    /** The user's name as the server gives it. */
    public String getNickname() { return nickname; }
    /** The user's own photo and colour, as personalized. */
    public String getPhotoUrl() { return photoUrl; }
    public Integer getColorIndex() { return colorIndex; }
    public List<String> getSecurityPoints() { return securityPoints; }
    public boolean isPatientOnlyAccount() { return patientOnlyAccount; }
    public boolean isProxyOnly() { return proxyOnly; }
    public boolean isRestrictedToProxySubjectAccess() { return restrictedToProxySubjectAccess; }
    public TermsStatus getShowTerms() { return showTerms; }
    public long getSessionTimeout() { return sessionTimeout; }
    public long getInactivityTimeout() { return inactivityTimeout; }
    public String getPrimaryLocaleId() { return primaryLocaleId; }
    public String getUnauthenticatedLocaleId() { return unauthenticatedLocaleId; }
    public List<String> getUnauthenticatedLanguageCodes() { return unauthenticatedLanguageCodes; }
    public String getRedirectToHomeUrl() { return redirectToHomeUrl; }
    public String getMaskedEmail() { return maskedEmail; }
    public String getMaskedPhone() { return maskedPhone; }
    public Boolean getAllowed() { return allowed; }
    public Boolean getTrusted() { return trusted; }
    public boolean getAllowRxRefill() { return allowRxRefill; }
    public boolean getShowNonProductionWarning() { return showNonProductionWarning; }
    public boolean getFinlandEnv() { return finlandEnv; }
    public boolean getUsingBluetoothBeacons() { return usingBluetoothBeacons; }
    public boolean getRequiresCopyrightLink() { return requiresCopyrightLink; }
    public ArrayList<String> getLoginCookieList() { return loginCookieList; }

    public FeatureInformation getFeatureInformation() { return featureInformation; }
    public TwoFactorAuthenticationStatus getTwoFactorStatus() { return twoFactorStatus; }
    public String getTwoFactorAllowedDestinations() { return twoFactorAllowedDestinations; }
    public boolean isAllowTrustedDevices() { return allowTrustedDevices; }
    public boolean isReadOnlyServer() { return readOnlyServer; }
    public boolean canRedirectToPasswordReset() { return canRedirectToPasswordReset; }
    public boolean isMaxPasswordResetTriesReached() { return maxPasswordResetTriesReached; }
    public String getAuthUsername() { return authUsername; }
    public void setAuthUsername(String authUsername) { this.authUsername = authUsername; }
    public String getSamlToken() { return samlToken; }
    /** The signed-in account is itself a patient, not only a proxy for others. */
    public boolean isPatient() { return !proxyOnly; }
    /**
     * Year 2017 is index 6 of features (2017 - 2011), so this is 0 unless the server sent at least
     * seven masks.
     */
    public long getAvailable2017Features() { return getFeatures(2017); }

    /** Whether every bit of flags is set in features. */
    public boolean hasAvailableFeaturesHelper(long features, long flags) { return (features & flags) == flags; }

    /**
     * Null until setPatientAccesses is called; the setter stores the list reference it is given.
     */
    public List<PatientAccess> getPatientAccesses() { return patientAccesses; }
    public void setPatientAccesses(List<PatientAccess> patientAccesses) { this.patientAccesses = patientAccesses; }
    public boolean isBrandingSettingsLoadedDone() { return brandingSettingsLoadedDone; }
    public void setBrandingSettingsLoadedDone(boolean done) { brandingSettingsLoadedDone = done; }
    public boolean isTwoFactorSuccessful() { return twoFactorSuccessful; }
    public void setTwoFactorSuccessful(boolean done) { twoFactorSuccessful = done; }
    public boolean isPasswordExpiredSuccessful() { return passwordExpiredSuccessful; }
    public void setPasswordExpiredSuccessful(boolean done) { passwordExpiredSuccessful = done; }
    public boolean isTermsAndConditionsSuccessful() { return termsAndConditionsSuccessful; }
    public void setTermsAndConditionsSuccessful(boolean done) { termsAndConditionsSuccessful = done; }
    public boolean isMyChartRefAsyncLoginDone() { return myChartRefAsyncLoginDone; }
    public void setMyChartRefAsyncLoginDone(boolean done) { myChartRefAsyncLoginDone = done; }
    public boolean isSecondaryLoginSetupSuccessful() { return secondaryLoginSetupSuccessful; }
    public void setSecondaryLoginSetupSuccessful(boolean done) { secondaryLoginSetupSuccessful = done; }

    /**
     * Protected, so only subclasses and this package can read the session ticket; there is no
     * public getter.
     */
    protected String getSessionTicketValue() { return sessionTicket; }

    /**
     * The feature bits the server sends for a year from 2011 on; 0 when it sends none.
     */
    protected long getFeatures(int year) {
        // Offset from 2011: for year 2013 the index is 2, giving features[2] when the array has
        // three or more entries and 0 otherwise. The year must be 2011 or later.
        int index = year - 2011;
        // A null array (no Features key) and a too-short array both give 0, so a missing year
        // reads as no features at all.
        return features != null && index < features.length ? features[index] : 0L;
    }
}
