package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IAuthenticationComponentAPI extends IComponentAPI {

    interface ITwoFactorInformation extends Serializable {
        boolean allowOptIn();
        boolean isOptedIn();
    }

    /**
     * This is an immutable request; every field is final and set once in the constructor.
     */
    class LoginRequest {
        public enum AuthType {
            PASSWORD,
            DEVICE_TOKEN,
            TOKEN,
            OAUTH_TOKEN
        }

        private final IPhonebookEntry phonebookEntry;
        private final String username;
        private final String password;
        private final AuthType authType;
        private final boolean rememberMe;
        private final boolean forceRefresh;

        public LoginRequest(IPhonebookEntry phonebookEntry, String username, String password, AuthType authType,
                            boolean rememberMe, boolean forceRefresh) {
            this.phonebookEntry = phonebookEntry;
            this.username = username;
            this.password = password;
            this.authType = authType;
            this.rememberMe = rememberMe;
            this.forceRefresh = forceRefresh;
        }

        /**
         * This overload always leaves forceRefresh false.
         */
        public LoginRequest(IPhonebookEntry phonebookEntry, String username, String password, AuthType authType,
                            boolean rememberMe) {
            this(phonebookEntry, username, password, authType, rememberMe, false);
        }

        public AuthType getAuthType() { return authType; }
        public String getPassword() { return password; }
        public IPhonebookEntry getPhonebookEntry() { return phonebookEntry; }
        public String getUsername() { return username; }
        public boolean isRememberMe() { return rememberMe; }
        public boolean isForceRefresh() { return forceRefresh; }
    }

    interface IRestrictedAccessToken {
        boolean hasValues();
        String getUsername();
        String getOrgId();
    }

    enum RestrictedAccessTokenType {
        /**
         * The serialized name matches the numeric value, so the JSON form and getValue() agree,
         * giving "2" and 2.
         */
        @SerializedName("2")
        PreloginCovidStatus(2);

        /**
         * Gets the RestrictedAccessTokenType with the specified value
         * @param value The value to convert into a RestrictedAccessTokenType
         * @return The RestrictedAccessTokenType that has the specified value if it exists, or null.
         */
        public static RestrictedAccessTokenType fromValue(int value) {
            // Lookup is a linear scan; an unknown value, for example 1, returns null rather than
            // throwing.
            for (RestrictedAccessTokenType type : RestrictedAccessTokenType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        private final int _value;

        /**
         * Private constructor for enum types
         * @param value The integer value for the enum
         */
        RestrictedAccessTokenType(int value) {
            _value = value;
        }

        /**
         * @return The integer value of the RestrictedAccessTokenType
         */
        public int getValue() {
            return _value;
        }
    }

    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    interface IRestrictedAccessTokenLoginListener {
        void onLoginSucceeded(PatientContext patientContext);
        void onLoginFailed(String errorMessage);
    }

    /**
     * A phonebook entry describes one organization on the selection list, including its URLs,
     * branding resources and availability state.
     */
    interface IPhonebookEntry {
        /** The FORMATTERLOCALE option, else the default locale's identifier. */
        String getFormatterLocaleIdentifier();
        /** Passcode sign-in is set up here and secondary login is not disabled. */
        boolean isPasscodeLoginAvailable();
        /** The hosts the prelogin pages may open (PRELOGINALLOWEDHOSTS). */
        Collection<String> getAllowedHosts();
        /** Forgets the passcode sign-in set up for this organization. */
        void clearPasscodeLogin(Context context);
        String getUrl();
        String getOrgId();
        String getDxoId();
        String getBaseImageUrlPath();
        String getWebsiteName();
        String getWebsiteBrandingUrl();
        String getLoginIdLabel();
        String getSupportEmail();
        String getFaqUrl();
        /** SAML login is offered as the secondary sign-in method (SAMLLOGINISSECONDARYMETHOD). */
        boolean isSamlLoginSecondaryMethod();
        int getNeutralButtonColor(Context context);
        int getBarTextColor(Context context);
        Bitmap getBannerImage();
        /** Forgets the biometric sign-in set up for this organization. */
        void clearBiometricLogin(Context context);
        /** Biometric sign-in is available on this device, set up here and not disabled. */
        boolean isBiometricLoginAvailable(Context context);
        /** Whether the user name is to be remembered for this organization. */
        boolean isSaveUsernameEnabled();
        void setSaveUsernameEnabled(boolean enabled);
        boolean isUsernamePasswordLoginAllowed();
        boolean hasPreloginBuild();
        void removeSavedUsername();
        int getBarButtonColor(Context context);

        /** Remembers the user name, only while isSaveUsernameEnabled. */
        void setSavedUsername(String username);
        int getBarTintColor(Context context);
        int getStatusBarTintColor(Context context);
        int getNeutralButtonTextColor(Context context);
        /** There is a support phone number, e-mail address or FAQ page to offer. */
        boolean hasSupportContact();
        /** Forgets both device sign-ins (biometric and passcode) set up for this organization. */
        void clearSecondaryLogins(Context context);
        String getMyChartBrandName();
        String getCountryCode();
        /** Black or white, whichever reads on the organization's theme colour. */
        int getTextColor(Context context);
        String getOrganizationName();
        String getImageUrl();
        String getLoginPasswordLabel();
        String getDefaultLanguage();
        /** The user name remembered for this organization, or "". */
        String getSavedUsername();
        String getLoginUrl();
        String getSupportPhone();
    }

    /**
     * @return Whether this device supports biometric authentication
     */
    boolean isBiometricAvailable(Context context);

    /**
     * @return an intent for two factor authentication
     */
    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation info);

    /**
     * @return a fragment that can display two factor specific information to users depending on the org configuration
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation info);

    /**
     * @return a fragment that can display two factor specific information to users depending on the org configuration
     */
    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation info);

    /**
     * Starts two-factor enrollment from the two-factor information loaded by
     * loadTwoFactorInformation.
     */
    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation info);

    /**
     * @param userContext The userContext for the user for the workflow.
     * @param completionListener Listener that will be called when two-factor information has loaded.
     * @param errorListener Listener that will be called if there is an error loading two-factor information.
     */
    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> completionListener, OnWebServiceErrorListener errorListener);

    /**
     * Indicates whether the multi-factor authentication fidelity within the application is sufficient
     * to qualify for callbacks to the multi-factor opt in fragment.
     * @param userContext The userContext for the user for the workflow.
     * @return Whether the multi-factor opt in callbacks are supported.
     */
    boolean supportsTwoFactorOptIn(UserContext userContext);

    // Restricted Access Session Methods
    /**
     * Call to post a token to create a restricted access session on the server for a given UserContext.
     * This token can be destroyed after use and used to create a restricted access session more efficiently.
     * @param context Android context that can be used by the implementation to display prompts to the user about
     *                generating this token.
     * @param userContext The UserContext for the session to create the token for.
     * @param tokenType Specifies the type of token to use for the recreate calls, see RestrictedAccessTokenType
     *                  for more information.
     * @param tokenTypeData Specifies data used for token type specific processing. This will be ignored for most
     *                      types.
     * @param listener Listener that will be called when the token has been successfully created or fails.
     */
    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String tokenTypeData, ICreateRestrictedAccessTokenListener listener);

    /**
     * @return Whether a restricted access token exists for the tokenType and tokenTypeData.
     * @param tokenType Specifies which stored token to look for, see RestrictedAccessTokenType for more
     *                  information.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String tokenTypeData);

    /**
     * Reads the stored restricted access token of the given type; hasValues() tells whether it
     * holds data.
     */
    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType);

    /**
     * Gets a restricted access session using a token generated from createRestrictedAccessToken.
     * This should only be called if documentation on the tokenType specifies to do so.
     * Note: On success this will attempt to automatically help the user navigate to the next state.
     * @param context Android context that can be used by the implementation to display prompts to the user.
     * @param tokenType Specifies which stored token to use for processing, see RestrictedAccessTokenType
     * @param phonebookEntry The phonebook entry to get the restricted access token for
     * @param theme The ApplicationTheme to use for any text display
     * @param listener Listener to be called when UI processing has completed.
     */
    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry phonebookEntry, IPETheme theme, IRestrictedAccessTokenLoginListener listener);

    /**
     * Recreates the restricted access session using the specified token type using another call to
     * createRestrictedAccessToken if necessary.
     * @param context Android context that can be used by the implementation to display UI for the user.
     * @param userContext The UserContext to use for recreating the session.
     * @param tokenType Specifies which stored token to retry creating the restricted access session.
     * @param tokenTypeData Specifies any additional data needed creating the token.
     * @param listener Will be notified when the workflow has completed.
     */
    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String tokenTypeData, ICreateRestrictedAccessTokenListener listener);

    /**
     * Removes the stored restricted access token from the device (can be from server cleanup or completing the session)
     * @param tokenType the type of restricted access token to remove.
     */
    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType);

    /**
     * This is a convenience method for removing the restricted access token from the device and server
     * @param tokenType The type of restricted access token to delete.
     * @param userContext The token that determines the session to delete.
     */
    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext userContext);

    /**
     * @return whether a restricted access session exists and the authentication component can switch
     * back to the authentication session.
     */
    boolean hasCurrentRestrictedAccessSession();

    /**
     * Removes the current restricted access session information.  Generally only needs to be called
     * if the component does not remove the session when it ends.
     */
    void clearCurrentRestrictedAccessSession();

    /**
     * @return The IPEOrganization for the restricted access session.
     */
    IPEOrganization getCurrentRestrictedAccessOrganization();

    /**
     * Sets the currently favorited orgs
     */
    void setFavoritedOrgs(List<IAuthenticationComponentAPI.IPhonebookEntry> favoritedOrgs);

    /**
     * Gets the currently favorited orgs
     */
    List<IAuthenticationComponentAPI.IPhonebookEntry> getFavoritedOrgs();

    /**
     * When the application has an org selected and opens an org slug deeplink, this can be called to give the authentication component the opportunity
     * to trigger feature links for the org selected in the deeplink.
     */
    void executeOrgSelectDeeplink(Context context, String orgSlug);

    /**
     * @return a saml token if available
     */
    String getSamlToken();
}
