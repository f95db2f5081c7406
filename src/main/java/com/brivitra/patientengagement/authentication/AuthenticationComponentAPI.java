/*
 * Implements the authentication component contract mostly by forwarding calls elsewhere. Biometric
 * availability goes to BiometricUtils, both two-factor intents come from the same
 * TwoFactorActivity intent, two-factor details come from a generated web-service request, and the
 * SAML token comes from SamlSessionManager. The only state kept here is the favorite-organization
 * list, which setFavoritedOrgs replaces as a whole and getFavoritedOrgs hands out. Two-factor
 * opt-in and onboarding yield null fragments, and supportsTwoFactorOptIn reports false to match.
 * Each restricted-access member either throws UnsupportedOperationException, answers false or
 * null, or does nothing.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.activities.TwoFactorActivity;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The authentication component: what the app asks of login beyond LoginHelper (the favorite
 * organizations, the SAML token, biometric availability) and the two-factor screen, which serves
 * both authentication and enrollment. Restricted access sessions are not part of this build: no
 * restricted access token or session is ever made, and asking for a token is refused.
 */
public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {
    /**
     * Starts as an empty list rather than null, so calling getFavoritedOrgs before any
     * setFavoritedOrgs returns an empty list.
     */
    private List<IPhonebookEntry> favoritedOrgs = new ArrayList<>();

    @Override
    public boolean isBiometricAvailable(Context context) {
        return BiometricUtils.isBiometricAvailable(context);
    }

    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation info) {
        // Authentication and getIntentForTwoFactorEnrollment build the identical intent, carrying
        // only the user context and the two-factor information. TwoFactorActivity therefore cannot
        // tell the two workflows apart.
        return TwoFactorActivity.getIntent(context, userContext, info);
    }

    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation info) {
        // Null here pairs with supportsTwoFactorOptIn returning false; the onboarding fragment
        // below is likewise null.
        return null;
    }

    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation info) {
        return null;
    }

    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation info) {
        return TwoFactorActivity.getIntent(context, userContext, info);
    }

    @Override
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> completionListener,
            OnWebServiceErrorListener errorListener) {
        // The method reference is evaluated on this line, so a null completionListener throws
        // NullPointerException before the request is built. Once run() sends the request, its
        // outcome reaches either completionListener or errorListener.
        GeneratedLoginWebServiceAPI.getApi().getTwoFactorInformation(userContext).setCompleteListener(completionListener::onWebServiceComplete)
                .setErrorListener(errorListener).run();
    }

    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext) {
        return false;
    }

    @Override
    public void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType tokenType, String tokenTypeData,
            ICreateRestrictedAccessTokenListener listener) {
        // Throws instead of answering through the listener, so the listener is never invoked.
        // hasRestrictedAccessToken answers false for every type and data.
        throw new UnsupportedOperationException("No restricted access tokens in this build");
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType tokenType, String tokenTypeData) {
        return false;
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType tokenType) {
        // Null for every token type, consistent with hasRestrictedAccessToken.
        return null;
    }

    @Override
    public void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType tokenType, IPhonebookEntry phonebookEntry, IPETheme theme,
            IRestrictedAccessTokenLoginListener listener) {
        throw new UnsupportedOperationException("No restricted access tokens in this build");
    }

    @Override
    public void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType tokenType,
            String tokenTypeData, ICreateRestrictedAccessTokenListener listener) {
        throw new UnsupportedOperationException("No restricted access tokens in this build");
    }

    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType tokenType) {
        // None is ever stored
    }

    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType tokenType, UserContext userContext) {
        // None is ever made
    }

    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        return false;
    }

    @Override
    public void clearCurrentRestrictedAccessSession() {
        // None is ever made
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return null;
    }

    @Override
    public void setFavoritedOrgs(List<IPhonebookEntry> favoritedOrgs) {
        // Copies the given list, so later changes to the caller's list do not show here. A null
        // argument throws NullPointerException from the ArrayList constructor.
        this.favoritedOrgs = new ArrayList<>(favoritedOrgs);
    }

    @Override
    public List<IPhonebookEntry> getFavoritedOrgs() {
        // Returns the stored list itself, not a copy: changes made through it are seen by every
        // later caller until the next setFavoritedOrgs.
        return favoritedOrgs;
    }

    /** The organizations here have no feature links to trigger. */
    @Override
    public void executeOrgSelectDeeplink(Context context, String orgSlug) {
    }

    @Override
    public String getSamlToken() {
        // Passes through whatever SamlSessionManager holds; nothing is cached in this class.
        return SamlSessionManager.getSamlToken();
    }
}
