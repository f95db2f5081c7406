package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.authentication.login.models.LoginModel
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.customobjects.MyChartManager

/**
 * The login screen of the organization chosen on the organization selection screen. The user name
 * and password go to LoginHelper, whose login events this screen follows: a successful login opens
 * the main activity, a failure shows its LoginResultCode's title and message. Help opens the
 * support dialog (launchEmailEpic).
 */
class LoginFragment : Fragment(R.layout.wp_login_fragment) {
    internal var _emailEpicContent: String? = null
    internal val _loginModel = LoginModel()
    internal val defaultTheme: IPETheme = LoginTheme()
    internal val emailEpicAlertDialogTheme: IPETheme get() = _loginModel.organization?.loginTheme ?: defaultTheme
    private lateinit var username: EditText
    private lateinit var password: EditText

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
        BroadcastManager.registerReceiver(requireContext(), loginEventReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")
        BroadcastManager.registerReceiver(requireContext(), startLoginReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.OrgFragment#ACTION_START_LOGIN")
        _loginModel.loadOrganization(requireContext()) { org ->
            val context = context
            if (org != null && context != null) {
                activity?.title = org.orgName
                username.hint = org.getUsernameText(context)
                password.hint = org.getPasswordText(context)
                setStatusBarColor(org)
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
        if (!DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString.equals(link.host, true)) return
        deepLinks.clearPendingDeepLink()
        link.getQueryParameter("oauthtoken")?.let { LoginHelper.performOAuthTokenLogin(org, it) }
            ?: LoginHelper.performTokenLogin(org, link.getQueryParameter("authtoken"), link.getQueryParameter("redirecturl"), false)
    }

    override fun onDestroyView() {
        BroadcastManager.unregisterReceiver(requireContext(), loginEventReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), startLoginReceiver)
        super.onDestroyView()
    }

    /** An empty field gets USERNAME_PASSWORD_FAILED's message at once, without asking the server. */
    private fun login() {
        val org = _loginModel.organization ?: return
        if (username.text.isBlank() || password.text.isEmpty()) {
            showError(LoginResultCode.USERNAME_PASSWORD_FAILED, org, null)
        } else {
            LoginHelper.performUsernamePasswordLogin(org, username.text.toString().trim(), password.text.toString(), false)
        }
    }

    /** The pre-login page's login link: user name and password (or plain "open login") is this screen's own login. */
    private fun onStartLogin(intent: Intent) {
        val org = _loginModel.organization ?: return
        if (intent.getStringExtra("OrgFragment#EXTRA_ORG_ID") != org.orgId) return
        if (intent.extras?.keySet()?.none { it.startsWith("OrgFragment#EXTRA_LAUNCH_") } != false ||
            intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", false)) {
            username.requestFocus()
        }
        // The custom login method (the organization's OAuth page) opens in a pre-login web view; its redirect comes back as a tokenlogin link.
        if (intent.getBooleanExtra("OrgFragment#EXTRA_LAUNCH_CUSTOM_LOGIN", false)) {
            startActivity(PreloginInternalWebViewActivity.getWebViewIntent(requireContext(),
                intent.getStringExtra("OrgFragment#EXTRA_CUSTOM_LOGIN_URI"), allowedHosts(org), false, org.orgId, org.loginTheme))
        }
    }

    /** The organization's PRELOGINALLOWEDHOSTS (WebServer.getSupportedAuthTypes holds them). */
    private fun allowedHosts(org: OrganizationLogin): Array<String?> =
        (org.phonebookEntry.supportedAuthTypes as Collection<*>).map<Any?, String?> { "$it" }.toTypedArray()

    private fun onLoginEvent(intent: Intent) {
        val context = context ?: return
        val org = _loginModel.organization ?: return
        when (LoginHelper.getEventCode(intent)) {
            LoginHelper.LoginEventCode.LOGIN_SUCCESS ->
                MyChartManager.getMainActivityIntentInternal(context, LoginHelper.getDeepLink(intent))?.let {
                    startActivity(it)
                    activity?.finish()
                }
            LoginHelper.LoginEventCode.LOGIN_ERROR -> showError(LoginHelper.getResultCode(intent), org, intent)
            else -> {}
        }
    }

    /** Codes without a text (e.g. USER_CANCELED) show nothing. */
    private fun showError(code: LoginResultCode, org: OrganizationLogin, intent: Intent?) {
        val context = requireContext()
        val message = code.getErrorMessage(context, org, intent) ?: return
        AlertUtil.makeAlert(context, org.loginTheme, code.getErrorTitle(context, org, intent), message, true)
            .apply { setPositiveButton(context.getString(android.R.string.ok), null) }
            .show(childFragmentManager, null)
    }

    /** The help text the support e-mail starts with, read once. */
    internal fun loadEmailEpicContent() {
        if (_emailEpicContent == null) {
            _emailEpicContent = LocaleUtil.getLocalizedContext(requireContext()).getString(R.string.wp_login_email_help_content)
        }
    }
}
