/*
 * Runs a staged login: each public entry point builds a login request, performLogin sends it to
 * the login web service, and handleAuthResponse either turns the returned status into an error or
 * starts completeFullLogin. completeFullLogin walks a fixed chain of steps: branding, two-factor,
 * expired password, patient access, terms, async tasks and secondary-login setup. A step that must
 * wait starts an activity or task, registers a one-shot broadcast receiver and returns false. That
 * receiver marks the step done on the shared AuthenticateResponse and reruns the chain from the
 * top. Static fields hold the in-progress flag, the pending deep link and one receiver per waiting
 * step. Each outcome goes out as an ACTION_LOGIN_EVENT broadcast, whose extras the public getters
 * decode; the LoginFeature helpers fill in missing names and icons.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Login utilities
 */
public class LoginHelper {
    /**
     * Deep link handed in by the async login-task broadcast through setLaunchDeepLink;
     * completeFullLogin tags it with SwitchPersonContext and attaches it to the LOGIN_SUCCESS
     * event.
     */
    private static IDeepLink _launchDeepLink;

    /**
     * Error path for failures that have no ReportableIssue; the default branch of performLogin's
     * web-service error handler is the only caller that passes one.
     */
    private static void handleError(LoginResultCode errorCode, IAuthenticationComponentAPI.LoginRequest request) {
        handleError(errorCode, request, null);
    }

    /**
     * Every failure path goes through here. It resets the session timer, broadcasts a LOGIN_ERROR
     * event carrying the result code under LOGIN_RESULT_CODE_KEY, and clears the in-progress flag
     * so that another login can start.
     */
    private static void handleError(LoginResultCode errorCode, IAuthenticationComponentAPI.LoginRequest request, ReportableIssue reportableIssue) {
        // When no application component is registered, the session timer reset is skipped, but the
        // error event is still broadcast and the flag is still cleared.
        IApplicationComponentAPI applicationAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null)
            applicationAPI.resetSessionTimer();
        // Send login error event
        Map<String, Integer> eventData = new HashMap<>();
        // This is the only entry put in eventData, so each LOGIN_ERROR intent carries a single
        // result code, which getResultCode reads back under the same key.
        eventData.put(LOGIN_RESULT_CODE_KEY, errorCode.getValue());
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, eventData, request, reportableIssue, null);
        _alreadyLoggingIn = false;
    }

    /**
     * Set by performLogin once its checks pass, and cleared by handleError or by the success
     * branch of completeFullLogin; it stays true while any step waits on a receiver.
     */
    private static boolean _alreadyLoggingIn;

    /**
     * @return True if login is currently in-progress
     */
    public static boolean alreadyLoggingIn() {
        return _alreadyLoggingIn;
    }

    /**
     * Chooses where the two-factor details come from and passes the resulting intent to
     * launchActivityForTwoFactorWorkflow. requiresEnrollment selects the enrollment screen instead
     * of the verification screen. The user context is built from the first user of the current
     * organization context.
     */
    private static void beginTwoFactorWorkflow(AuthenticateResponse authenticateResponse, boolean requiresEnrollment, boolean handleTwoFactorInfo, IAuthenticationComponentAPI.LoginRequest request) {
        IAuthenticationComponentAPI authenticationAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // With no authentication component, this returns without launching a screen or reporting
        // an error.
        if (authenticationAPI == null) {
            return;
        }

        ContextProvider contextProvider = ContextProvider.getSharedInstance();
        IPEOrganization organization = ContextProvider.getSharedInstance().getOrganizationContext().getOrganization();
        List<IPEUser> loggedInUsers = ContextProvider.getSharedInstance().getOrganizationContext().getUsers();
        // get(0) throws IndexOutOfBoundsException if the organization context holds no users.
        UserContext userContext = contextProvider.getUserContext(organization, loggedInUsers.get(0));

        if (userContext == null) {
            return;
        }

        Context context = getAppContext();

        final boolean twoFactorInfoForLoginAvailable = userContext.getOrganization().isFeatureAvailable(
                SupportedFeature.TWO_FACTOR_INFO_FOR_LOGIN);
        // Enrollment always loads the details from the server. Plain verification loads them only
        // when the organization supports TWO_FACTOR_INFO_FOR_LOGIN; otherwise it uses the fields
        // already present in the login response.
        if(requiresEnrollment || twoFactorInfoForLoginAvailable) {
            // Load the two factor info before launching the workflow
            authenticationAPI.loadTwoFactorInformation(userContext, (IAuthenticationComponentAPI.ITwoFactorInformation info) -> {
                        // The loaded info goes to the enrollment intent when enrollment is
                        // required and to the verification intent otherwise. A load failure ends
                        // the login with WEBSERVICE_ERROR.
                        Intent intent = !requiresEnrollment ?
                                authenticationAPI.getIntentForTwoFactorAuthentication(context, userContext, info) :
                                authenticationAPI.getIntentForTwoFactorEnrollment(context, userContext, info);
                        launchActivityForTwoFactorWorkflow(authenticateResponse, intent, request);
                    },
                    (WebServiceFailedException ex) -> handleError(LoginResultCode.WEBSERVICE_ERROR, request));

        } else {
            // Otherwise use the two factor info from the login response
            String[] allowedDestinations = authenticateResponse.getTwoFactorAllowedDestinations().split(Pattern.quote(","));
            // Trusted devices are offered only when the server allows them and
            // shouldHandleExpiredPassword is false for this response.
            boolean allowTrustedDevice = authenticateResponse.isAllowTrustedDevices() &&
                    !shouldHandleExpiredPassword(authenticateResponse);
            // The destinations come from splitting the response's list on a literal comma
            // (Pattern.quote), so "a,b" yields two entries and a string with no comma yields one.
            Intent intent = authenticationAPI.getIntentForTwoFactorAuthentication(context, userContext, new TwoFactorInformation(
                    allowedDestinations,
                    allowTrustedDevice,
                    authenticateResponse.getMaskedEmail(),
                    authenticateResponse.getMaskedPhone()));
            launchActivityForTwoFactorWorkflow(authenticateResponse, intent, request);
        }
    }

    /**
     * Asks the response's feature helper about the 2017 feature value with the fixed argument 64L.
     * handleAuthResponse, performPasswordExpired, populateOnboardingWorkflow and
     * shouldHandleExpiredPassword all branch on this result.
     */
    private static boolean canHandleExpiredPassword(AuthenticateResponse response) {
        return response.hasAvailableFeaturesHelper(response.getAvailable2017Features(), 64L);
    }

    /**
     * Check if all requirement are met to login
     * @return Login result code for allowing/disallowing login.
     */
    private static LoginResultCode canPerformLogin() {
        // A missing application component does not block the login; only the check below can
        // return a code other than SUCCESS.
        IApplicationComponentAPI appApi = (IApplicationComponentAPI)
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appApi != null && appApi.isDarkTheme()) {
            return LoginResultCode.EXPIRED_TEST_LIBRARY;
        }
        return LoginResultCode.SUCCESS;
    }

    /**
     * Re-entrant step chain. Each perform step returns true when its work is done or not needed,
     * and false when it has reported an error or started work that will call resumeFullLogin
     * later. The done flags live on authenticateResponse, so each rerun skips finished steps and
     * stops at the first pending one. The order of the steps is fixed by the sequence of calls
     * below, and populateOnboardingWorkflow lists its screens in that same order.
     */
    private static void completeFullLogin(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        IApplicationComponentAPI appApi = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appApi != null) {
            appApi.clearSession();
        }

        if (!performLoadBrandingSettings(authenticateResponse, request)) {
            return;
        }

        if (!performTwoFactor(authenticateResponse, request)) {
            return;
        }

        if (!performPasswordExpired(authenticateResponse, request)) {
            return;
        }

        // Patient access is loaded only after the two-factor and expired-password steps have
        // passed.
        if (!getPatientAccess(authenticateResponse, request)) {
            return;
        }

        // Runs on every pass that gets this far. The photo loads are not awaited, and their
        // results never stop the chain.
        preloadPatientAndUserImages();

        if (!performTermsAndConditions(authenticateResponse, request)) {
            return;
        }

        // Perform async login tasks before finishing the login
        if (!performMyChartRefAsyncLogin(authenticateResponse, request)) {
            return;
        }

        // Secondary-login setup is the last gating step. Once it returns true, the hosting
        // application decides whether the login is finished.
        if (!performSecondaryLoginSetup(authenticateResponse, request)) {
            return;
        }

        // If there is no hosting application, or handleLoginCompleted returns false, an otherwise
        // finished chain ends with GENERIC_ERROR.
        IAuthenticationComponentHostingApplication authHostingApplication = IAuthenticationComponentHostingApplication.getInstance();

        // Mark the user as logged in in the application
        if (authHostingApplication != null && authHostingApplication.handleLoginCompleted(getAppContext())) {
            // The organization is saved only after the hosting application accepts the login, so
            // getLastLoginOrg reflects successful logins only.
            saveLastLoginOrg(getAppContext());

            // setSamlToken is called only when the server returned a token; a response without one
            // leaves the SAML session manager uncalled.
            if (authenticateResponse.getSamlToken() != null) {
                SamlSessionManager.setSamlToken(authenticateResponse.getSamlToken());
            }

            // A previous call to LoginHelper.setLaunchDeepLink may have set the _launchDeepLink member variable;
            // mark it to switch person context
            if (_launchDeepLink != null) {
                _launchDeepLink.getOptions().add(DeepLinkOption.SwitchPersonContext);
            }

            IMyChartRefComponentAPI myChartRefAPI =
                    ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefAPI != null) {
                myChartRefAPI.handleAppResume();
            }

            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            // Branded apps skip onOrgSelected, and so does a missing application component.
            if (applicationComponentAPI != null && !applicationComponentAPI.isBrandedApp()) {
                applicationComponentAPI.onOrgSelected(getAppContext(), request.getPhonebookEntry());
            }

            // The success event carries the pending deep link, which may be null. The in-progress
            // flag is cleared only after the event is sent.
            sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, request, null, _launchDeepLink);
            _alreadyLoggingIn = false;
        } else {
            handleError(LoginResultCode.GENERIC_ERROR, request);
        }
    }

    /**
     * Looks up the application component on every call. If the component or its context is null,
     * the Optional ends empty and an IllegalStateException is thrown, so callers never receive
     * null.
     */
    private static Context getAppContext() {
        return Optional.ofNullable(ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(IApplicationComponentAPI::getContext)
                .orElseThrow(() -> new IllegalStateException("IApplicationComponentAPI::getAppContext is null!"));
    }

    /**
     * Extra name under which the async login-task broadcast passes a deep link to
     * setLaunchDeepLink.
     */
    private static final String LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink";

    /**
     * Receiver waiting for the branding-settings step, or null when none is waiting.
     */
    private static BroadcastReceiver brandingSettingsBroadcastReceiver;

    /**
     * Creates a receiver only when none is held, so it captures the response and request of the
     * first call after a reset. For this reason, performLoadBrandingSettings resets before calling
     * here so the receiver is bound to the current login.
     */
    private static synchronized BroadcastReceiver getBrandingSettingsBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                       final IAuthenticationComponentAPI.LoginRequest request) {
        if (brandingSettingsBroadcastReceiver == null) {
            brandingSettingsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One-shot: the receiver unregisters itself, then clears the static field only
                    // if it is still the current receiver, so a newer receiver installed by a
                    // later login stays in place.
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekBrandingSettingsBroadcastReceiver() == this) {
                        setBrandingSettingsBroadcastReceiver(null);
                    }

                    // The done flag is set before the rerun, so on the next pass
                    // performLoadBrandingSettings returns true instead of waiting again.
                    authenticateResponse.setBrandingSettingsLoadedDone(true);
                    resumeFullLogin(authenticateResponse, request);
                }
            };
        }
        return brandingSettingsBroadcastReceiver;
    }

    /**
     * A null intent or a missing extra gives null; the cast expects the object that sendLoginEvent
     * put there.
     */
    public static IDeepLink getDeepLink(Intent intent) {
        return Optional.ofNullable(intent).map(i -> (IDeepLink) i.getSerializableExtra(LOGIN_DEEP_LINK_KEY)).orElse(null);
    }

    /**
     * Get the login event code from the intent extra
     * @param intent The intent with extra {@link #LOGIN_EVENT_CODE_KEY}
     * @return Value for {@link #LOGIN_EVENT_CODE_KEY} in the intent
     */
    public static LoginEventCode getEventCode(Intent intent) {
        // A null intent or a missing extra yields UNKNOWN, because the default passed in is
        // UNKNOWN's own value, -1, and fromInt maps -1 back to UNKNOWN.
        return Optional.ofNullable(intent)
                .map(i -> i.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.toInt(LoginEventCode.UNKNOWN)))
                .map(LoginEventCode::fromInt)
                .orElse(LoginEventCode.UNKNOWN);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ** SHARED PREFERENCES METHODS                                                     //
    ///////////////////////////////////////////////////////////////////////////////////////
    private static final String LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs";
    /**
     * Shared-preferences file and key that hold the organization identifier written by
     * saveLastLoginOrg.
     */
    private static final String LOGIN_LAST_ORG_KEY = "LastLoginOrgId";

    /**
     * @return The organization ID of the last successful login performed
     */
    public static String getLastLoginOrg(Context context) {
        // Returns null for a null context, and also when no successful login has been saved yet.
        if (context == null)
            return null;
        SharedPreferences prefs = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(LOGIN_LAST_ORG_KEY, null);
    }
    /**
     * Stores the current organization's identifier. It does nothing when there is no context,
     * organization context or organization. commit() writes synchronously, so the value is stored
     * before completeFullLogin continues.
     */
    private static void saveLastLoginOrg(Context context) {
        if (context == null)
            return;
        OrganizationContext organizationContext = ContextProvider.getSharedInstance().getOrganizationContext();
        if (organizationContext == null || organizationContext.getOrganization() == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(LOGIN_LAST_ORG_KEY, organizationContext.getOrganization().getIdentifier());
        editor.commit();
    }

    /**
     * Receiver waiting for the async login tasks started by performMyChartRefAsyncLogin.
     */
    private static BroadcastReceiver mychartRefBroadcastReceiver;

    private static synchronized BroadcastReceiver getMyChartRefBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                 final IAuthenticationComponentAPI.LoginRequest request) {
        if (mychartRefBroadcastReceiver == null) {
            mychartRefBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekMyChartRefBroadcastReceiver() == this) {
                        setMyChartRefBroadcastReceiver(null);
                    }

                    // A missing completion extra counts as failure and is reported as
                    // GENERIC_ERROR.
                    boolean myChartRefTasksCompleted = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);
                    // The deep link is stored before success or failure is checked, so it is kept
                    // even when the tasks report failure.
                    if (intent.hasExtra(LAUNCH_DEEP_LINK_KEY)) {
                        setLaunchDeepLink((IDeepLink) intent.getSerializableExtra(LAUNCH_DEEP_LINK_KEY));
                    }
                    if (myChartRefTasksCompleted) {
                        // Marks the async step done, so the rerun passes it and moves on to
                        // secondary-login setup.
                        authenticateResponse.setMyChartRefAsyncLoginDone(true);
                        resumeFullLogin(authenticateResponse, request);
                    } else {
                        reportLoginError(LoginResultCode.GENERIC_ERROR, request);
                    }
                }
            };
        }
        return mychartRefBroadcastReceiver;
    }

    /**
     * @param intent The intent with extra {@link #LOGIN_ORG_ID_KEY}
     * @return Value for {@link #LOGIN_ORG_ID_KEY} in the intent
     */
    public static String getOrgId(Intent intent) {
        // A null intent or a missing extra gives null.
        return Optional.ofNullable(intent).map(i -> i.getStringExtra(LOGIN_ORG_ID_KEY)).orElse(null);
    }

    /**
     * Receiver waiting for the expired-password change activity.
     */
    private static BroadcastReceiver passwordChangeBroadcastReceiver;

    private static synchronized BroadcastReceiver getPasswordChangeBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                     final IAuthenticationComponentAPI.LoginRequest request) {
        if (passwordChangeBroadcastReceiver == null) {
            passwordChangeBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekPasswordChangeBroadcastReceiver() == this) {
                        setPasswordChangeBroadcastReceiver(null);
                    }

                    // Only an explicit true extra resumes the login; a false or missing extra ends
                    // it with PASSWORD_EXPIRED_FAILED.
                    boolean passwordChangeCompleted = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", false);
                    if (passwordChangeCompleted) {
                        authenticateResponse.setPasswordExpiredSuccessful(true);
                        resumeFullLogin(authenticateResponse, request);
                    } else {
                        reportLoginError(LoginResultCode.PASSWORD_EXPIRED_FAILED, request);
                    }
                }
            };
        }
        return passwordChangeBroadcastReceiver;
    }

    /**
     * Returns true once the response holds a patient-access list. The list starts with the user as
     * their own patient when isPatient is set. With PROXYACCESS enabled, proxied patients are
     * fetched asynchronously and the method returns false meanwhile. Without it, the list is
     * stored at once, even when empty, the hosting application is told, and the chain continues in
     * the same pass.
     */
    private static boolean getPatientAccess(final AuthenticateResponse authenticateResponse, final IAuthenticationComponentAPI.LoginRequest request) {
        // Any non-null list, even an empty one, marks this step as done on later reruns.
        if (authenticateResponse.getPatientAccesses() != null) {
            return true;
        }
        final List<PatientAccess> patientList = new ArrayList<>();
        if (authenticateResponse.isPatient()) {
            patientList.add(new PatientAccess(authenticateResponse));
        }
        if (authenticateResponse.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")) {
            final OrganizationContext organizationContext = ContextProvider.getSharedInstance().getOrganizationContext();
            ContextProvider contextProvider = ContextProvider.getSharedInstance();
            // Uses the first user of the organization context, which must exist.
            UserContext userContext = contextProvider.getUserContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
            GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext).setCompleteListener(new OnWebServiceCompleteListener<GetPatientAccessesResponse>() {
                @Override
                public void onWebServiceComplete(GetPatientAccessesResponse response) {
                    // Fetched accesses are appended after the self entry, so a user who is also a
                    // patient stays first in the list.
                    patientList.addAll(response);
                    authenticateResponse.setPatientAccesses(patientList);
                    IAuthenticationComponentHostingApplication authHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                    if (authHostingApplication != null) {
                        authHostingApplication.onPatientsLoaded(patientList);
                    }
                    resumeFullLogin(authenticateResponse, request);
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // A fetch failure ends the login with WEBSERVICE_ERROR and leaves the patient
                    // accesses unset.
                    reportLoginError(LoginResultCode.WEBSERVICE_ERROR, request);
                }
            }).run();
            // Returning false stops this pass; the completion callback above reruns the chain.
            return false;
        } else {
            authenticateResponse.setPatientAccesses(patientList);
            IAuthenticationComponentHostingApplication authHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
            if (authHostingApplication != null) {
                authHostingApplication.onPatientsLoaded(patientList);
            }
        }

        return true;
    }

    /**
     * @param intent The intent with extra {@link #LOGIN_RESULT_CODE_KEY}, {@link #LOGIN_EVENT_CODE_KEY}
     * @return Value for {@link #LOGIN_RESULT_CODE_KEY} in the intent
     */
    public static LoginResultCode getResultCode(Intent intent) {
        // A missing extra falls back to UNKNOWN's value before LoginResultCode.fromInt converts
        // it; a null intent gives UNKNOWN directly.
        return Optional.ofNullable(intent)
                .map(i -> i.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.getValue()))
                .map(LoginResultCode::fromInt)
                .orElse(LoginResultCode.UNKNOWN);
    }

    /**
     * Get the reportable issue of a login error from the intent extra
     * @param intent The intent with extra {@link #LOGIN_REPORTABLE_ISSUE_KEY}
     * @return Value for {@link #LOGIN_REPORTABLE_ISSUE_KEY} in the intent, null when the error has none
     */
    public static ReportableIssue getReportableIssue(Intent intent) {
        return Optional.ofNullable(intent).map(i -> (ReportableIssue) i.getSerializableExtra(LOGIN_REPORTABLE_ISSUE_KEY)).orElse(null);
    }

    /**
     * Receiver waiting for the secondary-login setup activity.
     */
    private static BroadcastReceiver secondaryLoginSetupBroadcastReceiver;

    private static synchronized BroadcastReceiver getSecondaryLoginSetupBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                          final IAuthenticationComponentAPI.LoginRequest request) {
        if (secondaryLoginSetupBroadcastReceiver == null) {
            secondaryLoginSetupBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekSecondaryLoginSetupBroadcastReceiver() == this) {
                        setSecondaryLoginSetupBroadcastReceiver(null);
                    }

                    // On success, the MyChartRef component's onboarding state is cleared before
                    // the rerun, if that component is registered. A false or missing extra ends
                    // the login with SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
                    boolean secondaryLoginSetupComplete = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false);
                    if (secondaryLoginSetupComplete) {
                        authenticateResponse.setSecondaryLoginSetupSuccessful(true);
                        Optional.ofNullable(
                                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef,
                                        IMyChartRefComponentAPI.class))
                                .ifPresent(IMyChartRefComponentAPI::clearOnboardingState);
                        resumeFullLogin(authenticateResponse, request);
                    } else {
                        reportLoginError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, request);
                    }
                }
            };
        }
        return secondaryLoginSetupBroadcastReceiver;
    }

    /**
     * Receiver waiting for the organization terms activity.
     */
    private static BroadcastReceiver termsAndConditionsBroadcastReceiver;

    private static synchronized BroadcastReceiver getTermsAndConditionsBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                         final IAuthenticationComponentAPI.LoginRequest request) {
        if (termsAndConditionsBroadcastReceiver == null) {
            termsAndConditionsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekTermsAndConditionsBroadcastReceiver() == this) {
                        setTermsAndConditionsBroadcastReceiver(null);
                    }

                    // Only an explicit true extra counts as acceptance; any other result is
                    // reported as USER_CANCELED.
                    boolean termsAndConditionsCompleted = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", false);
                    if (termsAndConditionsCompleted) {
                        authenticateResponse.setTermsAndConditionsSuccessful(true);
                        resumeFullLogin(authenticateResponse, request);
                    } else {
                        // User canceled terms and conditions
                        reportLoginError(LoginResultCode.USER_CANCELED, request);
                    }
                }
            };
        }
        return termsAndConditionsBroadcastReceiver;
    }

    /**
     * Receiver waiting for the two-factor activity started by launchActivityForTwoFactorWorkflow.
     */
    private static BroadcastReceiver twoFactorAuthenticationBroadcastReceiver;

    private static synchronized BroadcastReceiver getTwoFactorAuthenticationBroadcastReceiver(final AuthenticateResponse authenticateResponse,
                                                                                               final IAuthenticationComponentAPI.LoginRequest request) {
        if (twoFactorAuthenticationBroadcastReceiver == null) {
            twoFactorAuthenticationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);

                    if (peekTwoFactorAuthenticationBroadcastReceiver() == this) {
                        setTwoFactorAuthenticationBroadcastReceiver(null);
                    }

                    // Completion is checked before cancellation, so an intent with both extras
                    // true resumes the login. An intent with neither extra true ends with
                    // TWO_FACTOR_FAILED.
                    boolean twoFactorCompleted = intent.getBooleanExtra(
                            "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false);
                    boolean twoFactorUserCanceled = intent.getBooleanExtra(
                            "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", false);
                    if (twoFactorCompleted) {
                        authenticateResponse.setTwoFactorSuccessful(true);
                        resumeFullLogin(authenticateResponse, request);
                    } else if (twoFactorUserCanceled) {
                        // User cancelled two factor
                        reportLoginError(LoginResultCode.USER_CANCELED, request);
                    } else {
                        reportLoginError(LoginResultCode.TWO_FACTOR_FAILED, request);
                    }
                }
            };
        }
        return twoFactorAuthenticationBroadcastReceiver;
    }

    /**
     * Turns the server's login status into either an error or the start of the step chain. A
     * read-only server and a missing hosting application are checked first, and both end the login
     * before the status is read. Only Success and PasswordExpired can reach completeFullLogin.
     */
    private static void handleAuthResponse(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (authenticateResponse.isReadOnlyServer()) {
            handleError(LoginResultCode.READ_ONLY_SERVER, request);
            return;
        }

        IAuthenticationComponentHostingApplication authHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (authHostingApplication == null) {
            handleError(LoginResultCode.GENERIC_ERROR, request);
            return;
        }

        // Any status without its own case below is converted to a result code by
        // LoginResultCode.getCodeForStatus.
        switch (authenticateResponse.getStatus()) {
            default: {
                handleError(LoginResultCode.getCodeForStatus(authenticateResponse.getStatus()), request);
                break;
            }
            // For these secondary-login failures, this org is selected and its stored state is
            // cleared, and then the status is reported as an error.
            case SecondaryLoginInvalidAuthToken:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginUnknownError:
            case SecondaryLoginDeviceNotFound: {
                IMyChartRefComponentAPI myChartRefComponentAPI =
                        ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                if (myChartRefComponentAPI != null) {
                    // Reads the org ID from the request's phonebook entry. The org state is
                    // cleared only when the MyChartRef component is registered, and the error is
                    // reported in either case.
                    myChartRefComponentAPI.selectOrgAndClearState(getAppContext(), request.getPhonebookEntry().getOrgId());
                }
                handleError(LoginResultCode.getCodeForStatus(authenticateResponse.getStatus()), request);
                break;
            }
            case SecondaryLoginPasswordChanged: {
                // Device-token logins forget the organization's device sign-ins. Other auth types
                // get the status error code.
                if (request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                    request.getPhonebookEntry().clearSecondaryLogins(getAppContext());
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, request);
                } else {
                    handleError(LoginResultCode.getCodeForStatus(authenticateResponse.getStatus()), request);
                }
                break;
            }
            case Success:
            case PasswordExpired: {
                // Success skips this block. PasswordExpired continues into the chain only for
                // logins that are not device-token logins, and only when canHandleExpiredPassword
                // is true.
                if (authenticateResponse.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired) {
                    boolean canHandleExpiredPassword = canHandleExpiredPassword(authenticateResponse);
                    // Device-token logins never go through the expired-password workflow. If this
                    // client can handle an expired password, the user must sign in with a
                    // password. Otherwise the organization's device sign-ins are forgotten.
                    if (request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                        if (canHandleExpiredPassword) {
                            handleError(LoginResultCode.MUST_USE_PASSWORD, request);
                        } else {
                            request.getPhonebookEntry().clearSecondaryLogins(getAppContext());
                            handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, request);
                        }
                        return;
                    }

                    // Example: a PASSWORD login with PasswordExpired and canHandleExpiredPassword
                    // false ends here with PASSWORD_EXPIRED. With it true, the chain later opens
                    // the password change screen through performPasswordExpired.
                    if (!canHandleExpiredPassword) {
                        handleError(LoginResultCode.PASSWORD_EXPIRED, request);
                        return;
                    }
                }

                // When the server returns no username, the request's username is used instead. For
                // a token login, that is the auth token.
                if (StringUtils.isNullOrEmpty(authenticateResponse.getAuthUsername()) && !StringUtils.isNullOrEmpty(request.getUsername())) {
                    authenticateResponse.setAuthUsername(request.getUsername());
                }
                // The order here is fixed: notify the hosting application, then build the
                // onboarding step list, then start the step chain.
                authHostingApplication.onInitialLoginCompleted(getAppContext(), authenticateResponse, request.getPhonebookEntry(),
                        request.getAuthType());
                populateOnboardingWorkflow(authenticateResponse);
                completeFullLogin(authenticateResponse, request);
                break;
            }
            case Failed: {
                // Can redirect to password reset
                LoginResultCode resultCode;
                // Example: a Failed response that can redirect to password reset gives
                // MAX_PASSWORD_EXCEEDED_CAN_RESET when the hosting application can launch reset
                // for this entry, and MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET otherwise. Without a
                // redirect, reaching the reset-try limit gives MAX_PASSWORD_RESET_TRIES_REACHED;
                // in all other cases the status is mapped in the usual way.
                if (authenticateResponse.canRedirectToPasswordReset()) {
                    if (authHostingApplication.canLaunchResetPasswordWorkflow(getAppContext(), request.getPhonebookEntry())) {
                        resultCode = LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET;
                    } else {
                        resultCode = LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET;
                    }
                } else {
                    boolean maxPasswordResetTriesReached = authenticateResponse.isMaxPasswordResetTriesReached();
                    if(maxPasswordResetTriesReached) {
                        resultCode = LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED;
                    } else {
                        resultCode = LoginResultCode.getCodeForStatus(authenticateResponse.getStatus());
                    }
                }
                handleError(resultCode, request);
                break;
            }
        }
    }

    /**
     * Adds the question-mark icon only when both the context-resolved icon and the stored
     * data-source icon are missing. The drawable obtained from the new data source is tinted white
     * before the source is set on the feature, and the same feature is returned for chaining.
     */
    public static LoginFeature populateMissingIcon(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            LocalImageDataSource imageDataSource = new LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark);
            Drawable drawable = imageDataSource.getDrawable();
            DrawableCompat.setTint(drawable, Color.WHITE);
            feature.setIcon(imageDataSource);
        }
        return feature;
    }

    /**
     * Intent extra names shared by sendLoginEvent and the public getters; both sides must use
     * these same constants.
     */
    private static final String LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin";
    private static final String LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink";
    private static final String LOGIN_ORG_ID_KEY = "LoginHelper.OrgId";
    private static final String LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode";
    private static final String LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode";
    private static final String LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue";

    /**
     * True for TOKEN and OAUTH_TOKEN logins, false for PASSWORD and DEVICE_TOKEN logins, and false
     * when the extra is missing.
     */
    public static boolean isTokenAuthEvent(Intent intent) {
        return intent.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false);
    }

    /**
     * True only for a PasswordExpired response that this client cannot handle;
     * beginTwoFactorWorkflow uses it to withhold trusted-device sign-in.
     */
    private static boolean shouldHandleExpiredPassword(AuthenticateResponse authenticateResponse) {
        return authenticateResponse.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired && !canHandleExpiredPassword(authenticateResponse);
    }

    /**
     * These package-private getters let each receiver check that it is still the registered one
     * before it clears its own field.
     */
    static BroadcastReceiver peekBrandingSettingsBroadcastReceiver() {
        return brandingSettingsBroadcastReceiver;
    }

    static BroadcastReceiver peekMyChartRefBroadcastReceiver() {
        return mychartRefBroadcastReceiver;
    }

    static BroadcastReceiver peekPasswordChangeBroadcastReceiver() {
        return passwordChangeBroadcastReceiver;
    }

    static BroadcastReceiver peekSecondaryLoginSetupBroadcastReceiver() {
        return secondaryLoginSetupBroadcastReceiver;
    }

    static BroadcastReceiver peekTermsAndConditionsBroadcastReceiver() {
        return termsAndConditionsBroadcastReceiver;
    }

    static BroadcastReceiver peekTwoFactorAuthenticationBroadcastReceiver() {
        return twoFactorAuthenticationBroadcastReceiver;
    }

    /**
     * Resets first, so the new receiver captures this login's response and request. The receiver
     * is registered before the activity starts, so the completion broadcast has a listener.
     * FLAG_ACTIVITY_NEW_TASK is needed when an activity is started from a context that is not an
     * activity.
     */
    private static void launchActivityForTwoFactorWorkflow(AuthenticateResponse authenticateResponse, Intent intent, IAuthenticationComponentAPI.LoginRequest request) {
        Context context = getAppContext();
        resetTwoFactorAuthenticationBroadcastReceiver();
        BroadcastReceiver twoFactorReceiver = getTwoFactorAuthenticationBroadcastReceiver(authenticateResponse, request);
        BroadcastManager.registerReceiver(context, twoFactorReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Records whether the attempt was unlocked by biometrics or by passcode, then sends the device
     * token in the argument position where the password login sends its password. A null
     * organizationLogin returns without sending any event.
     */
    public static void performDeviceTokenLogin(OrganizationLogin organizationLogin, String username, String deviceTokenString, boolean isBiometricLocked) {
        if (organizationLogin == null) {
            // Organization login is not present, no need to attempt logging in
            return;
        }

        // Record which kind of login is being attempted
        OrganizationLogin.LoginAttemptType loginType;
        if (isBiometricLocked) {
            loginType = OrganizationLogin.LoginAttemptType.Biometric;
        } else {
            loginType = OrganizationLogin.LoginAttemptType.Passcode;
        }
        organizationLogin.setLastAttemptType(loginType);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(
                organizationLogin.getPhonebookEntry(),
                username,
                deviceTokenString,
                IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN,
                false
        );

        performLogin(loginRequest);
    }

    /**
     * First step of the chain. Until the response's branding flag is set, it registers the
     * branding receiver, asks the hosting application to run its branding tasks, and returns
     * false; the receiver then sets the flag and reruns the chain.
     */
    private static boolean performLoadBrandingSettings(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (!authenticateResponse.isBrandingSettingsLoadedDone()) {
            resetBrandingSettingsBroadcastReceiver();
            Context context = getAppContext();
            BroadcastReceiver brandingSettingsReceiver = getBrandingSettingsBroadcastReceiver(authenticateResponse, request);
            BroadcastManager.registerReceiver(context, brandingSettingsReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
            Optional.ofNullable(IAuthenticationComponentHostingApplication.getInstance()).ifPresent(application ->
                    application.performLoadingBrandingTasks(getAppContext()));
            return false;
        }

        return true;
    }

    /**
     * Shared gate for all entry points. A request that arrives while another login is in progress
     * is rejected with GENERIC_ERROR. canPerformLogin runs next, and only after both checks pass
     * is the flag set.
     */
    private static void performLogin(final IAuthenticationComponentAPI.LoginRequest request) {
        if (_alreadyLoggingIn) {
            handleError(LoginResultCode.GENERIC_ERROR, request);
            return;
        }

        LoginResultCode canPerformLoginResultCode = canPerformLogin();
        if (canPerformLoginResultCode != LoginResultCode.SUCCESS) {
            handleError(canPerformLoginResultCode, request);
            return;
        }
        _alreadyLoggingIn = true;

        // START_LOGIN is sent only after both checks pass, so a rejected request produces a
        // LOGIN_ERROR with no START_LOGIN before it.
        sendLoginEvent(LoginEventCode.START_LOGIN, null, request, null, null);

        // On a forced refresh, the organization's save-username preference is turned on and the
        // request's username is saved as its user name.
        if (request.isForceRefresh()) {
            request.getPhonebookEntry().setSaveUsernameEnabled(true);
            request.getPhonebookEntry().setSavedUsername(request.getUsername());
        }

        // A response goes to handleAuthResponse, and a failure is mapped by its error type. Only
        // the default branch builds a ReportableIssue and collects its details for the error
        // event.
        LoginWebServiceAPI.getApi().performLogin(request,
                authenticateResponse -> handleAuthResponse(authenticateResponse, request),
                e -> {
                    // Login web service failed
                    switch (e.getErrorType()) {
                        case NoNetworkConnectionError: {
                            handleError(LoginResultCode.NETWORK_NOT_AVAILABLE, request);
                            break;
                        }
                        case TooManyRequestsError: {
                            handleError(LoginResultCode.SERVER_OVERLOAD, request);
                            break;
                        }
                        default: {
                            ReportableIssue reportableIssue = new ReportableIssue(request.getPhonebookEntry(), e, getAppContext());
                            reportableIssue.collectDetails();
                            handleError(LoginResultCode.WEBSERVICE_ERROR, request, reportableIssue);
                            break;
                        }
                    }
                }
        ).run();
    }

    /**
     * Starts the hosting application's async login tasks until the response's done flag is set;
     * the receiver sets that flag and reruns the chain.
     */
    private static boolean performMyChartRefAsyncLogin(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (!authenticateResponse.isMyChartRefAsyncLoginDone()) {
            resetMyChartRefBroadcastReceiver();
            Context context = getAppContext();
            BroadcastReceiver myChartRefTaskReceiver = getMyChartRefBroadcastReceiver(authenticateResponse, request);
            BroadcastManager.registerReceiver(context, myChartRefTaskReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
            IAuthenticationComponentHostingApplication.getInstance().performAsyncLoginTasks(getAppContext());
            return false;
        }

        return true;
    }

    /**
     * OAuth logins send a null username, so handleAuthResponse cannot fill a missing server
     * username from the request.
     */
    public static void performOAuthTokenLogin(OrganizationLogin organizationLogin, String oauthToken) {
        if (organizationLogin == null) {
            // Organization login is not present, no need to attempt logging in
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.OAuthToken);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(
                organizationLogin.getPhonebookEntry(),
                null,
                oauthToken,
                IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN,
                false
        );

        performLogin(loginRequest);
    }

    /**
     * Applies only to PasswordExpired responses that this client can handle. After the change
     * activity reports success, the flag lets this step pass on the rerun.
     */
    private static boolean performPasswordExpired(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (authenticateResponse.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired && canHandleExpiredPassword(authenticateResponse)) {
                if (authenticateResponse.isPasswordExpiredSuccessful()) {
                    return true;
                }
                Context context = getAppContext();
                IAuthenticationComponentHostingApplication authHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                Intent passwordExpiredIntent = authHostingApplication.getPasswordChangeExpireActivity(context);
                resetPasswordExpiredBroadcastReceiver();
                BroadcastReceiver passwordChangeCompleteReceiver = getPasswordChangeBroadcastReceiver(authenticateResponse, request);
                BroadcastManager.registerReceiver(context, passwordChangeCompleteReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");
                passwordExpiredIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(passwordExpiredIntent);
                return false;
        }

        return true;
    }

    /**
     * Returns true when setup already succeeded, when a passcode is set, or when no secondary
     * login methods are available; the last two tests match populateOnboardingWorkflow's check for
     * SECONDARY_LOGIN_SETUP. A missing MyChartRef or onboarding component ends the login with
     * GENERIC_ERROR.
     */
    private static boolean performSecondaryLoginSetup(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (authenticateResponse.isSecondaryLoginSetupSuccessful()) {
            return true;
        }
        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, request);
            return false;
        }
        if (myChartRefComponentAPI.isPasscodeSet()) {
            // No setup needed when a passcode is already set
            return true;
        }

        List<?> secondaryLoginMethods = myChartRefComponentAPI.getAvailableSecondaryLoginMethods(getAppContext());
        if (secondaryLoginMethods.size() == 0) {
            // No setup needed when no secondary login methods are available
            return true;
        }

        IOnboardingComponentAPI onboardingComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (onboardingComponentAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, request);
            return false;
        }

        Intent secondaryLoginSetupIntent = onboardingComponentAPI.getSecondaryLoginSetupActivityIntent(getAppContext());
        resetSecondaryLoginSetupBroadcastReceiver();
        BroadcastManager.registerReceiver(getAppContext(), getSecondaryLoginSetupBroadcastReceiver(authenticateResponse, request), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE");
        secondaryLoginSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(secondaryLoginSetupIntent);
        return false;
    }

    /**
     * Passes when the server says DoNotShow or once the terms receiver has reported acceptance.
     * Otherwise it opens the terms screen and passes the logo URL from the phonebook entry under
     * the extra LogoURL.
     */
    private static boolean performTermsAndConditions(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        if (authenticateResponse.getShowTerms() == AuthenticateResponse.TermsStatus.DoNotShow) {
            return true;
        } else if (authenticateResponse.isTermsAndConditionsSuccessful()) {
            return true;
        } else {
            IOnboardingComponentAPI onboardingComponentAPI =
                    ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
            if (onboardingComponentAPI == null) {
                handleError(LoginResultCode.GENERIC_ERROR, request);
                return false;
            }
            IAuthenticationComponentAPI.IPhonebookEntry entry = request.getPhonebookEntry();
            Intent termsConditionIntent = onboardingComponentAPI.getOrgTermsConditionsActivityIntent(getAppContext());

            termsConditionIntent.putExtra("LogoURL", entry.getImageUrl());
            resetTermsAndConditionsBroadcastReceiver();
            BroadcastManager.registerReceiver(getAppContext(), getTermsAndConditionsBroadcastReceiver(authenticateResponse, request), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE");
            termsConditionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(termsConditionIntent);
            return false;
        }
    }

    /**
     * The auth token is passed as the request's username and the redirect URL as its password.
     */
    public static void performTokenLogin(OrganizationLogin organizationLogin, String authToken, String redirectUrl, boolean showMFA) {
        if (organizationLogin == null) {
            // Organization login is not present, no need to attempt logging in
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.Token);

        // showMFA goes in the position where the other entry points pass false.
        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(
                organizationLogin.getPhonebookEntry(),
                authToken,
                redirectUrl,
                IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN,
                showMFA
        );

        performLogin(loginRequest);
    }

    /**
     * Disabled and NotRequired pass at once. Unknown passes only when the response lists no
     * allowed destinations; with destinations, it ends with GENERIC_ERROR. Every other status
     * needs the workflow until the receiver marks it successful, and EnrollmentRequired selects
     * enrollment.
     */
    private static boolean performTwoFactor(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest request) {
        boolean register = false;
        switch (authenticateResponse.getTwoFactorStatus()) {
            case Disabled:
            case NotRequired: {
                return true;
            }
            case Unknown: {
                if (authenticateResponse.getTwoFactorAllowedDestinations() != null) {
                    handleError(LoginResultCode.GENERIC_ERROR, request);
                    return false;
                }
                return true;
            }
            default: {
                if (authenticateResponse.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired) {
                    register = true;
                }
                // The break falls through to the final return true, so a finished two-factor step
                // lets the chain continue.
                if (authenticateResponse.isTwoFactorSuccessful()) {
                    break;
                }
                beginTwoFactorWorkflow(authenticateResponse, register, false, request);
                return false;
            }
        }

        return true;
    }

    /**
     * The request uses the PASSWORD auth type, and isCasaAuth is passed as an extra sixth argument
     * only on this path.
     */
    public static void performUsernamePasswordLogin(OrganizationLogin organizationLogin, String username, String password, boolean isCasaAuth) {
        if (organizationLogin == null) {
            // Organization login is not present, no need to attempt logging in
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.UsernamePassword);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI.LoginRequest(
                organizationLogin.getPhonebookEntry(),
                username,
                password,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
                false,
                isCasaAuth
        );

        performLogin(loginRequest);
    }

    /**
     * Returns the feature unchanged when it already has a non-blank name and an icon, or when it
     * has no URI to derive them from. Otherwise it dispatches on the URI type, and every branch
     * ends in populateMissingIcon.
     */
    public static LoginFeature populateMissingInfo(Context context, LoginFeature feature) {
        if (!StringUtils.isNullOrWhiteSpace(feature.getName())
                && (feature.getIcon(context) != null || feature.getIcon() != null)) { //icon checks both feature drawable & datasource drawable
            // Name and icon already populated
            return feature;
        }

        if (StringUtils.isNullOrWhiteSpace(feature.getUri())) {
            // No URI means we can't populate anything
            return feature;
        }

        // Example: a Phone feature with a blank name gets its name from getNativeAppUriTarget and
        // the call icon; an unrecognized type only gets the fallback icon.
        switch (feature.getAppUriType()) {
            case Phone:
            case SMS: {
                return populateMissingInfoForPhone(context, feature);
            }
            case Mail: {
                return populateMissingInfoForMail(context, feature);
            }
            case FAQ: {
                return populateMissingInfoForFAQ(context, feature);
            }
            default: {
                return populateMissingIcon(context, feature);
            }
        }
    }

    /**
     * Only a null or empty name is replaced by the localized FAQ label; a name made only of
     * whitespace is kept, while the mail and phone helpers test for blank names.
     */
    public static LoginFeature populateMissingInfoForFAQ(Context context, LoginFeature feature) {
        if (StringUtils.isNullOrEmpty(feature.getName())) {
            feature.setName(context.getResources().getString(R.string.wp_login_faqs));
        }
        return populateMissingIcon(context, feature);
    }

    /**
     * Sets the email icon when none exists, and uses the URI's native target as the name when the
     * name is blank.
     */
    public static LoginFeature populateMissingInfoForMail(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            // No icon
            feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_email_delivery_method_icon));
        }
        if (StringUtils.isNullOrWhiteSpace(feature.getName())) {
            feature.setName(feature.getNativeAppUriTarget());
        }
        return populateMissingIcon(context, feature);
    }

    /**
     * Phone and SMS share this helper. The icon depends on whether the URI contains "sms"
     * (case-sensitive), so "sms:..." gets the SMS icon and "tel:..." gets the call icon. A blank
     * name is replaced by the native target.
     */
    public static LoginFeature populateMissingInfoForPhone(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            // No icon
            if (feature.getUri().contains("sms")) {
                feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_sms_delivery_method_icon));
            } else {
                feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_icon_call));
            }

        }
        if (StringUtils.isNullOrWhiteSpace(feature.getName())) {
            feature.setName(feature.getNativeAppUriTarget());
        }

        return populateMissingIcon(context, feature);
    }

    /**
     * Predicts which mid-login screens the step chain will show and hands them to the onboarding
     * component in chain order: two-factor enrollment, required password reset, terms and
     * secondary-login setup, then the home-page welcome. Each of the first four is added under the
     * condition that makes its perform step open a screen; for two-factor, only enrollment is
     * listed.
     */
    private static void populateOnboardingWorkflow(AuthenticateResponse authenticateResponse) {
        IOnboardingComponentAPI onboardingComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        // Fetched before the onboarding null check, so a missing application component throws here
        // even when onboarding is absent.
        Context context = getAppContext();
        if (onboardingComponentAPI == null) {
            return;
        }

        ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps> onboardingSteps = new ArrayList<>();

        // Two Factor enrollment required during login
        if (authenticateResponse.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired) {
            onboardingSteps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT);
        }

        if (authenticateResponse.getStatus() == AuthenticateResponse.LoginStatus.PasswordExpired
                && canHandleExpiredPassword(authenticateResponse)) {
            onboardingSteps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.REQUIRED_PASSWORD_RESET);
        }

        if (authenticateResponse.getShowTerms() != AuthenticateResponse.TermsStatus.DoNotShow) {
            onboardingSteps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS);
        }

        IMyChartRefComponentAPI myChartRefComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (myChartRefComponentAPI != null
                && !myChartRefComponentAPI.isPasscodeSet()
                && myChartRefComponentAPI.getAvailableSecondaryLoginMethods(context).size() > 0) {
            onboardingSteps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP);
        }

        IHomePageComponentAPI homePageComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        if (homePageComponentAPI != null && context != null) {
            OrganizationContext organizationContext = ContextProvider.getSharedInstance().getOrganizationContext();
            // Without a first user, the method returns before updateMidLoginOnboardingSteps is
            // called, so the onboarding component receives no list for this login.
            if (organizationContext == null || organizationContext.getUsers() == null || organizationContext.getUsers().get(0) == null) {
                return;
            }
            IPEOrganization organization = organizationContext.getOrganization();

            // HOME_PAGE_WELCOME is added when the home page component says the home page should
            // not be shown for this user.
            if (!homePageComponentAPI.shouldShowHome(context, ContextProvider.getSharedInstance().getUserContext(organization, organizationContext.getUsers().get(0)))) {
                onboardingSteps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME);
            }
        }
        onboardingComponentAPI.updateMidLoginOnboardingSteps(onboardingSteps);
    }

    /**
     * Starts photo loads for the signed-in user and each of their patients without waiting. The
     * listeners do nothing, so a failed load has no effect on the login.
     */
    private static void preloadPatientAndUserImages() {
        Context context = getAppContext();
        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || context == null) {
            return;
        }
        UserContext userContext = applicationComponentAPI.getUserContext();
        if (userContext == null || userContext.getUser() == null) {
            // Not logged in
            return;
        }

        // Load the user and patient photos now so they are already loaded when shown later
        userContext.getUser().getPhoto(context, false, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource drawableDataSource) {
                // Nothing to do; the image is only preloaded
            }

            @Override
            public void onImageLoadFailed(IImageDataSource drawableDataSource) {
                // Nothing to do; the image is only preloaded
            }
        });

        List<IPEPatient> patientList = userContext.getPatients();
        if (patientList != null) {
            for (IPEPatient patient : patientList) {
                patient.getPhoto(context, false, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource drawableDataSource) {
                        // Nothing to do; the image is only preloaded
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource drawableDataSource) {
                        // Nothing to do; the image is only preloaded
                    }
                });
            }
        }
    }

    /**
     * Unregisters and drops any receiver left by an earlier login while holding the class lock.
     * This is the same lock the synchronized getter uses, so creating and resetting a receiver
     * cannot interleave.
     */
    private static void resetBrandingSettingsBroadcastReceiver() {
        synchronized (LoginHelper.class) {
            if (brandingSettingsBroadcastReceiver != null) {
                BroadcastManager.unregisterReceiver(getAppContext(), brandingSettingsBroadcastReceiver);
                brandingSettingsBroadcastReceiver = null;
            }
        }
    }

    private static void resetMyChartRefBroadcastReceiver() {
        synchronized (LoginHelper.class) {
            if (mychartRefBroadcastReceiver != null) {
                BroadcastManager.unregisterReceiver(getAppContext(), mychartRefBroadcastReceiver);
                mychartRefBroadcastReceiver = null;
            }
        }
    }

    private static void resetPasswordExpiredBroadcastReceiver() {
        synchronized (LoginHelper.class) {
            if (passwordChangeBroadcastReceiver != null) {
                BroadcastManager.unregisterReceiver(getAppContext(), passwordChangeBroadcastReceiver);
                passwordChangeBroadcastReceiver = null;
            }
        }
    }

    /**
     * The synchronized modifier on this static method takes the same class lock as the
     * synchronized blocks in the other reset methods.
     */
    private static synchronized void resetSecondaryLoginSetupBroadcastReceiver() {
        if (secondaryLoginSetupBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), secondaryLoginSetupBroadcastReceiver);
            secondaryLoginSetupBroadcastReceiver = null;
        }
    }

    private static void resetTermsAndConditionsBroadcastReceiver() {
        synchronized (LoginHelper.class) {
            if (termsAndConditionsBroadcastReceiver != null) {
                BroadcastManager.unregisterReceiver(getAppContext(), termsAndConditionsBroadcastReceiver);
                termsAndConditionsBroadcastReceiver = null;
            }
        }
    }

    private static void resetTwoFactorAuthenticationBroadcastReceiver() {
        synchronized (LoginHelper.class) {
            if (twoFactorAuthenticationBroadcastReceiver != null) {
                BroadcastManager.unregisterReceiver(getAppContext(), twoFactorAuthenticationBroadcastReceiver);
                twoFactorAuthenticationBroadcastReceiver = null;
            }
        }
    }

    /**
     * Unsynchronized setters that receivers use to clear their own field after the identity check.
     */
    static void setBrandingSettingsBroadcastReceiver(BroadcastReceiver receiver) {
        brandingSettingsBroadcastReceiver = receiver;
    }

    /**
     * Called from the async-task receiver when its broadcast carries LAUNCH_DEEP_LINK_KEY.
     */
    static void setLaunchDeepLink(IDeepLink launchDeepLink) {
        _launchDeepLink = launchDeepLink;
    }

    static void setMyChartRefBroadcastReceiver(BroadcastReceiver receiver) {
        mychartRefBroadcastReceiver = receiver;
    }

    static void setPasswordChangeBroadcastReceiver(BroadcastReceiver receiver) {
        passwordChangeBroadcastReceiver = receiver;
    }

    static void setSecondaryLoginSetupBroadcastReceiver(BroadcastReceiver receiver) {
        secondaryLoginSetupBroadcastReceiver = receiver;
    }

    static void setTermsAndConditionsBroadcastReceiver(BroadcastReceiver receiver) {
        termsAndConditionsBroadcastReceiver = receiver;
    }

    static void setTwoFactorAuthenticationBroadcastReceiver(BroadcastReceiver receiver) {
        twoFactorAuthenticationBroadcastReceiver = receiver;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ** ANDROID EVENT BUS METHODS                                                      //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Event reporting from the LoginHelper that the login workflow was started, stopped, or otherwise finished
     * Data provided in the attached intent include:
     * {@link #LOGIN_ORG_ID_KEY} - {@link String}.  Organization ID of the logging in org
     * {@link #LOGIN_EVENT_CODE_KEY} - {@link Integer}, representing a {@link LoginEventCode} value.  Type of event
     * {@link #LOGIN_IS_TOKEN_KEY} - {@link Boolean}.  whether the login associated with the event was a token auth or non token auth
     * {@link #LOGIN_RESULT_CODE_KEY} - {@link Integer}, representing a {@link LoginResultCode} value. only set when the loginEventCode is an error
     * {@link #LOGIN_REPORTABLE_ISSUE_KEY} - {@link ReportableIssue}.  Reportable issue for the error. Only set
     * when the loginEventCode is an error due to the webservice failing
     * {@link #LOGIN_DEEP_LINK_KEY} - {@link IDeepLink}.   The Deep Link info. Only set when the loginEventCode is a success
     */
    public enum LoginEventCode {
        /**
         * The integer values travel in the LOGIN_EVENT_CODE_KEY extra; UNKNOWN (-1) is also the
         * fallback for missing or unrecognized values.
         */
        UNKNOWN(-1),
        START_LOGIN(1),
        LOGIN_ERROR(2),
        LOGIN_SUCCESS(3);

        final private int _value;

        LoginEventCode(int value) {
            _value = value;
        }

        static int toInt(LoginEventCode code) {
            return code._value;
        }

        /**
         * @param value Integer value returned from {@link #toInt(LoginEventCode)}
         * @return The login code with same value as the provided argument.  {@link #UNKNOWN} if not recognized
         */
        public static LoginEventCode fromInt(int value) {
            // Linear scan over the constants; for example, 2 gives LOGIN_ERROR and 7 gives
            // UNKNOWN.
            for (LoginEventCode code : LoginEventCode.values()) {
                if (code._value == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Package-level entry that lets receivers, which run outside the chain, end a login through
     * handleError.
     */
    static void reportLoginError(LoginResultCode errorCode, final IAuthenticationComponentAPI.LoginRequest request) {
        handleError(errorCode, request);
    }

    /**
     * Restarts completeFullLogin from its first step; the done flags already set on the response
     * make the finished steps pass at once.
     */
    static void resumeFullLogin(AuthenticateResponse authenticateResponse, final IAuthenticationComponentAPI.LoginRequest request) {
        completeFullLogin(authenticateResponse, request);
    }

    /**
     * Builds one ACTION_LOGIN_EVENT broadcast per call. The org ID, event code and token flag are
     * always set, while the result code, reportable issue and deep link appear only when given.
     * The request must have a phonebook entry, and getAppContext throws if no context is
     * available.
     */
    private static void sendLoginEvent(LoginEventCode code, Map<String, Integer> eventData,
                                       IAuthenticationComponentAPI.LoginRequest request, ReportableIssue reportableIssue,
                                       IDeepLink deepLink) {
        Context context = getAppContext();
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        intent.putExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.toInt(code));
        intent.putExtra(LOGIN_ORG_ID_KEY, request.getPhonebookEntry().getOrgId());
        // Example: an OAUTH_TOKEN or TOKEN request sets the flag to true, while a DEVICE_TOKEN
        // request sets it to false even though it also sends a token.
        boolean isTokenLogin = request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN ||
                request.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN;
        intent.putExtra(LOGIN_IS_TOKEN_KEY, isTokenLogin);

        if (eventData != null) {
            // Each map entry becomes an integer extra under its own key; handleError passes only
            // LOGIN_RESULT_CODE_KEY.
            for (String key : eventData.keySet()) {
                intent.putExtra(key, eventData.get(key));
            }
        }
        if (reportableIssue != null) {
            intent.putExtra(LOGIN_REPORTABLE_ISSUE_KEY, reportableIssue);
        }
        if (deepLink != null) {
            intent.putExtra(LOGIN_DEEP_LINK_KEY, deepLink);
        }
        BroadcastManager.sendBroadcast(context, intent);
    }
}
