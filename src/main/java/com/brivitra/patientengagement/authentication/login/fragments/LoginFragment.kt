/*
 * Drives one organization's login screen. _loginModel loads the organization, and every action
 * returns early until it is loaded. onViewCreated registers two broadcast receivers, which
 * onDestroyView removes again: login events from LoginHelper feed onLoginEvent, and start-login
 * requests from the pre-login page feed onStartLogin. Password, passcode, biometric and token
 * logins all end in a LoginHelper call, and their outcome returns as a login event. The extension
 * functions at the end build the help dialog, the support e-mail body and the status bar tint.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.authentication.login.models.LoginModel
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.CurrentUser
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity
import com.brivitra.patientengagement.core.extensions.withLabel
import com.brivitra.patientengagement.core.extensions.withSuffix
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getAppInfo
import com.brivitra.patientengagement.core.model.getDeviceInfo
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The login screen of the organization chosen on the organization selection screen. The user name
 * and password go to LoginHelper, whose login events this screen follows: a successful login opens
 * the main activity, a failure shows its LoginResultCode's title and message. Help opens the
 * support dialog (launchEmailEpic). Once this device has a passcode or biometric sign-in for the
 * organization, the user name with the passcode or the biometric prompt signs in with the device token.
 */
class LoginFragment : Fragment(R.layout.wp_login_fragment) {
    /**
     * Null until loadEmailEpicContent first reads the localized help text; getEmailEpicBody places
     * it at the top of the e-mail.
     */
    internal var _emailEpicContent: String? = null
    internal val _loginModel = LoginModel()
    internal val defaultTheme: IPETheme = LoginTheme()
    /**
     * A getter, so it is evaluated at each use: LoginTheme until the organization is loaded, the
     * organization's login theme afterwards.
     */
    internal val emailEpicAlertDialogTheme: IPETheme get() = _loginModel.organization?.loginTheme ?: defaultTheme
    /**
     * These lateinit views are assigned in onViewCreated, before any click or broadcast handler
     * can reach them.
     */
    private lateinit var username: EditText
    private lateinit var password: EditText
    private lateinit var passcode: EditText
    private lateinit var passcodeButton: View
    private lateinit var biometricButton: View

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so login events arrive only
     * while the view exists; startLoginReceiver below follows the same pairing.
     */
    private val loginEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onLoginEvent(intent)
    }

    private val startLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onStartLogin(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        username = ViewCompat.requireViewById(view, R.id.wp_login_username)
        password = ViewCompat.requireViewById(view, R.id.wp_login_password)
        ViewCompat.requireViewById<View>(view, R.id.wp_login_button).setOnClickListener { login() }
        ViewCompat.requireViewById<View>(view, R.id.wp_login_help).setOnClickListener { launchEmailEpic() }
        passcode = ViewCompat.requireViewById(view, R.id.wp_login_passcode)
        passcodeButton = ViewCompat.requireViewById<View>(view, R.id.wp_login_passcode_button).apply { setOnClickListener { passcodeLogin() } }
        biometricButton = ViewCompat.requireViewById<View>(view, R.id.wp_login_biometric_button).apply { setOnClickListener { biometricLogin() } }
        // A receiver only gets intents whose action equals this string exactly, so the sender must
        // use the same text.
        BroadcastManager.registerReceiver(requireContext(), loginEventReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")
        BroadcastManager.registerReceiver(requireContext(), startLoginReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.OrgFragment#ACTION_START_LOGIN")
        // The callback re-reads context rather than capturing it, so an update arriving after the
        // fragment has detached changes nothing.
        _loginModel.loadOrganization(requireContext()) { org ->
            val context = context
            if (org != null && context != null) {
                activity?.title = org.orgName
                username.hint = org.getUsernameText(context)
                password.hint = org.getPasswordText(context)
                // The visibility of the device-login buttons is set once the organization is
                // known, and set again after every login error.
                setStatusBarColor(org)
                showDeviceLogins(org)
                // An organization with a pre-login build shows its pre-login page first; its login links come back as ACTION_START_LOGIN.
                if (savedInstanceState == null && org.phonebookEntry.hasPreloginBuild()) {
                    startActivity(PreloginInternalWebViewActivity.getWebViewIntent(context, org.phonebookEntry.url, allowedHosts(org), true, org.orgId, org.loginTheme))
                }
            }
        }
    }

    /**
     * A tokenlogin link from the organization's login pages (SAML or OAuth, in a pre-login web view) waits as the pending
     * deep link; back on this screen it starts the token login: authtoken (and redirecturl) a token login, oauthtoken an
     * OAuth token login.
     */
    override fun onResume() {
        super.onResume()
        val org = _loginModel.organization ?: return
        val deepLinks = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java) ?: return
        val link = Uri.parse(deepLinks.pendingDeepLink?.getUrl() ?: return)
        // The host is compared case-insensitively. A pending link for any other feature stays
        // pending and is not cleared.
        if (!DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString.equals(link.host, true)) return
        // Cleared before the login starts, so a later onResume cannot replay the same token.
        deepLinks.clearPendingDeepLink()
        // oauthtoken takes precedence. For example, a link with only authtoken=abc does an
        // ordinary token login with token abc and a null redirect URL; if both are present, only
        // the OAuth login runs.
        link.getQueryParameter("oauthtoken")?.let { LoginHelper.performOAuthTokenLogin(org, it) }
            ?: LoginHelper.performTokenLogin(org, link.getQueryParameter("authtoken"), link.getQueryParameter("redirecturl"), false)
    }

    override fun onDestroyView() {
        // Unregistered before super so requireContext is still valid; this balances the
        // registrations in onViewCreated.
        BroadcastManager.unregisterReceiver(requireContext(), loginEventReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), startLoginReceiver)
        super.onDestroyView()
    }

    /** An empty field gets USERNAME_PASSWORD_FAILED's message at once, without asking the server. */
    private fun login() {
        val org = _loginModel.organization ?: return
        // The user name is trimmed and checked for blankness, but the password is sent as typed.
        // For example, "  ann " becomes "ann", while a password of spaces still reaches the
        // server.
        if (username.text.isBlank() || password.text.isEmpty()) {
            showError(LoginResultCode.USERNAME_PASSWORD_FAILED, org, null)
        } else {
            LoginHelper.performUsernamePasswordLogin(org, username.text.toString().trim(), password.text.toString(), false)
        }
    }

    /** Passcode sign-in once a passcode is set here; biometric sign-in once enrolled (the platform's prompt, Android 9 on). */
    private fun showDeviceLogins(org: OrganizationLogin) {
        // Without this component, both the passcode views and the biometric button stay hidden.
        val myChartRef = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        val hasPasscode = myChartRef?.isPasscodeSet() == true
        passcode.isVisible = hasPasscode
        passcodeButton.isVisible = hasPasscode
        // The Android 9 check matches the platform BiometricPrompt used in biometricLogin.
        biometricButton.isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && myChartRef != null &&
            IAuthenticationComponentHostingApplication.getInstance()?.biometricTokenExists(myChartRef.buildOrgKey(org.orgId, false)) == true
    }

    /** A right passcode signs in with the user's device token; a wrong one shows its result (the last allowed one turns passcode sign-in off). */
    private fun passcodeLogin() {
        val org = _loginModel.organization ?: return
        val app = IAuthenticationComponentHostingApplication.getInstance() ?: return
        val user = username.text.toString().trim()
        // An empty user name shows the error without calling tryPasscodeLogin, so no passcode
        // attempt is consumed.
        if (user.isEmpty()) return showError(LoginResultCode.USERNAME_PASSWORD_FAILED, org, null)
        val code = LoginResultCode.fromInt(app.tryPasscodeLogin(requireContext(), user, passcode.text.toString()))
        if (code == LoginResultCode.SUCCESS) {
            LoginHelper.performDeviceTokenLogin(org, user, app.getDeviceLoginToken(user), false)
        } else {
            // The attempt type is stored on the organization that showError receives, alongside
            // the remaining attempts passed in the intent.
            org.lastAttemptType = OrganizationLogin.LoginAttemptType.Passcode
            // Re-evaluated so the passcode views hide once isPasscodeSet no longer holds, as after
            // the last allowed attempt.
            showDeviceLogins(org)
            showError(code, org, Intent().putExtra(LoginResultCode.RemainingPasscodeAttemptsKey, CurrentUser.getRemainingPasscodeAttempts()))
        }
    }

    /** The biometric prompt unlocks the biometric key's cipher, which gives the enrolled user's device token. */
    private fun biometricLogin() {
        val org = _loginModel.organization ?: return
        // onStartLogin can call this directly, so the visibility check keeps the prompt from
        // opening when the button is hidden because the device is below Android 9 or not enrolled.
        if (!biometricButton.isVisible) return
        val app = IAuthenticationComponentHostingApplication.getInstance() ?: return
        val user = username.text.toString().trim()
        if (user.isEmpty()) return showError(LoginResultCode.USERNAME_PASSWORD_FAILED, org, null)
        // If getting the cipher throws or yields null, sign-in stops with no prompt and no
        // message.
        val cipher = runCatching { app.biometricLoginCipher }.getOrNull() ?: return
        // mainExecutor runs the prompt callbacks on the main thread, so they can start the login
        // and show dialogs directly.
        val executor = requireContext().mainExecutor
        BiometricPrompt.Builder(requireContext()).setTitle(org.orgName)
            .setNegativeButton(getString(android.R.string.cancel), executor) { _, _ -> }.build()
            .authenticate(BiometricPrompt.CryptoObject(cipher), CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    val token = app.getDeviceBiometricLoginToken(user, cipher)
                    if (token != null) {
                        // The true flag marks the device token login as biometric, where the
                        // passcode path passes false.
                        LoginHelper.performDeviceTokenLogin(org, user, token, true)
                    } else {
                        org.lastAttemptType = OrganizationLogin.LoginAttemptType.Biometric
                        showError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, org, null)
                    }
                }
            })
    }

    /** The pre-login page's login link: user name and password (or plain "open login") is this screen's own login; passcode and biometric links start those. */
    private fun onStartLogin(intent: Intent) {
        val org = _loginModel.organization ?: return
        // A start-login broadcast meant for a different organization is ignored.
        if (intent.getStringExtra("OrgFragment#EXTRA_ORG_ID") != org.orgId) return
        if (intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_BIOMETRIC", false)) {
            biometricLogin()
        } else if (intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_PASSCODE", false)) {
            passcode.requestFocus()
        } else if (intent.extras?.keySet()?.none { it.startsWith("OrgFragment#EXTRA_LAUNCH_") } != false ||
            intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", false)) {
            username.requestFocus()
        }
        // The custom login method (the organization's OAuth page) opens in a pre-login web view; its redirect comes back as a tokenlogin link.
        if (intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_CUSTOM_LOGIN", false)) {
            // Checked separately from the branches above, so a custom-login request opens its web
            // view whichever focus branch ran.
            startActivity(PreloginInternalWebViewActivity.getWebViewIntent(requireContext(),
                intent.getStringExtra("OrgFragment#EXTRA_CUSTOM_LOGIN_URI"), allowedHosts(org), false, org.orgId, org.loginTheme))
        }
    }

    /** The organization's PRELOGINALLOWEDHOSTS (WebServer.getAllowedHosts holds them). */
    private fun allowedHosts(org: OrganizationLogin): Array<String?> =
        org.phonebookEntry.allowedHosts.map<Any?, String?> { "$it" }.toTypedArray()

    private fun onLoginEvent(intent: Intent) {
        val context = context ?: return
        val org = _loginModel.organization ?: return
        when (LoginHelper.getEventCode(intent)) {
            // If getMainActivityIntentInternal yields null, the screen stays as it is. Otherwise
            // the hosting activity finishes, so back does not return to login.
            LoginHelper.LoginEventCode.LOGIN_SUCCESS ->
                MyChartManager.getMainActivityIntentInternal(context, LoginHelper.getDeepLink(intent))?.let {
                    startActivity(it)
                    activity?.finish()
                }
            LoginHelper.LoginEventCode.LOGIN_ERROR -> {
                // Refreshed before the error so the device-login buttons reflect any passcode or
                // biometric state the failed login changed.
                showDeviceLogins(org)
                showError(LoginHelper.getResultCode(intent), org, intent)
            }
            else -> {}
        }
    }

    /** Codes without a text (e.g. USER_CANCELED) show nothing; an error with a reportable issue offers the support options. */
    private fun showError(code: LoginResultCode, org: OrganizationLogin, intent: Intent?) {
        val context = requireContext()
        // A code with no message leaves the screen without any dialog.
        val message = code.getErrorMessage(context, org, intent) ?: return
        AlertUtil.makeAlert(context, org.loginTheme, code.getErrorTitle(context, org, intent), message, true)
            .apply {
                setPositiveButton(context.getString(android.R.string.ok), null)
                // An unexpected web service error carries its issue: the organization's support options (if it has any) offer to report it.
                LoginHelper.getReportableIssue(intent)?.takeIf { org.phonebookEntry.hasSupportContact() }?.let { issue ->
                    setNeutralButton(context.getString(R.string.wp_login_support_options)) { _, _ ->
                        SupportOptionsFragment().apply { reportableIssue = issue; organization = org }.show(this@LoginFragment.childFragmentManager, null)
                    }
                }
            }
            .show(childFragmentManager, null)
    }

    /** The help text the support e-mail starts with, read once. */
    internal fun loadEmailEpicContent() {
        // Read once through the localized context. Later calls reuse the cached text even if the
        // locale changes.
        if (_emailEpicContent == null) {
            _emailEpicContent = LocaleUtil.getLocalizedContext(requireContext()).getString(R.string.wp_login_email_help_content)
        }
    }
}

/**
 * Recipient of the support e-mail that the help dialog's e-mail button builds.
 */
private const val EPIC_SUPPORT_EMAIL = "helpdesk@support.example"

internal fun LoginFragment.getEmailEpicBody(): String
{
    // A detached fragment yields an empty body.
    val context = context ?: return ""
    val reportableIssue = ReportableIssue()
    // The body is laid out as the help text, a blank line, app information, the
    // favorite-organization list, then device information.
    val body = "${_emailEpicContent}\n\n${reportableIssue.getAppInfo(context)}\n" +
            getLabeledListOfFavoriteOrgs() +
            "\n${reportableIssue.getDeviceInfo(context)}"
    // URLEncoder uses "+" for spaces; replacing it with %20 keeps spaces readable in the mailto
    // body. For example, "a b" becomes "a+b", then "a%20b". A literal "+" is already encoded as
    // %2B, so the replacement does not touch it.
    return URLEncoder.encode(body, StandardCharsets.UTF_8.toString()).replace("+", "%20")
}

internal fun LoginFragment.getLabeledListOfFavoriteOrgs(): String
{
    val context = context ?: return ""
    val favoritedOrgs = _loginModel.getFavoritedOrgs(context)
    // With no favorites, a localized sentence replaces the list.
    return if (favoritedOrgs.isEmpty()) {
        LocaleUtil.getLocalizedContext(context).getString(R.string.wp_login_email_help_no_favorite_orgs)
    } else {
        // For two organizations A with id 1 and B with id 2, this gives "    - A(1)" and "    -
        // B(2)" on separate lines, then a trailing newline and the localized label.
        favoritedOrgs.joinToString("\n") { "${it.orgName}(${it.orgId})" }
            .prependIndent("    - ")
            .withSuffix("\n")
            .withLabel(context, R.string.wp_login_email_help_favorite_orgs_label, PELocale.Companion.getLabelLocale())
    }
}

/* Shows a dialog offering the FAQ page or an e-mail to support. */
internal fun LoginFragment.launchEmailEpic() {
    // Attempt to prime the _emailEpicContent cache for later use
    loadEmailEpicContent()


    // trimIndent strips the smallest indent shared by the non-blank lines, so the bullet lines and
    // the second paragraph keep one leading space.
    val emailEpicExplanationMessage = """
        ${getString(R.string.wp_login_email_popup_message_p1)}
         • ${getString(R.string.wp_login_email_popup_topic_login)}
         • ${getString(R.string.wp_login_email_popup_topic_userpass)}
         • ${getString(R.string.wp_login_email_popup_topic_signup)}
         • ${getString(R.string.wp_login_email_popup_topic_proxyaccess)}
         • ${getString(R.string.wp_login_email_popup_topic_visibleinfo)}
         
         ${getString(R.string.wp_login_email_popup_message_p2)}
    """.trimIndent()

    AlertUtil.makeAlert(
        requireContext(), emailEpicAlertDialogTheme, null,
        emailEpicExplanationMessage, true)
    .apply {
        // The FAQ page always opens with the default theme, not the organization's.
        setNeutralButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_FAQ_button)) { _, _ ->
            WebUtil.openUrl(this@launchEmailEpic.requireContext(), "https://support.example/Help", defaultTheme)
        }

        setPositiveButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_email_button)) { _, _ ->
            val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse(buildString {
                append("mailto:")
                append(EPIC_SUPPORT_EMAIL)

                append("?subject=")
                // The subject is read through the localized context, with a fixed string as its
                // format argument.
                append(LocaleUtil.getLocalizedContext(this@launchEmailEpic.requireContext()).getString(R.string.wp_login_email_help_subject, "MyChart"))

                append("&body=")
                append(getEmailEpicBody())
            }))
            this@launchEmailEpic.requireContext().startActivity(emailIntent)
        }

        // A null listener simply dismisses the dialog.
        setNegativeButton(this@launchEmailEpic.getString(R.string.wp_login_email_popup_back_button), null)
    }.show(childFragmentManager, null)
}

internal fun LoginFragment.setStatusBarColor(selectedOrg: OrganizationLogin?) {
    (activity as? PreloginActivity)?.let {
        if (selectedOrg != null) {
            it.setStatusBarColor(
                selectedOrg.loginTheme.getBrandedColor(requireContext(),
                    IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
        } else {
            it.setStatusBarColor(
                defaultTheme.getBrandedColor(requireContext(),
                    IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
            )
        }
    }
}
