/*
 * Shows a page that comes before login in a WebView and decides, for each navigation, whether the
 * page loads here, opens in another app or the browser, sends a login broadcast, or is handled as
 * a deep link. newInstance packs the URL, hosts, org id, theme and flag into arguments, and
 * onCreate reads them back and registers the permission launcher and the Back callback.
 * onCreateView sets up the WebView with both clients and loads or restores the page. The view
 * client passes every navigation to the private shouldOverrideUrlLoading, which finishes the host
 * activity whenever the flow leaves this screen. File uploads go through the chrome client: the
 * chooser-type callbacks build an intent, fileSelectionLauncher starts it, and
 * uploadFileChooserType carries the type until the result returns.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartChromeClient
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.IntentUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.file.FileChooserType
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewClient
import com.brivitra.patientengagement.core.webview.WebViewCrasher
import com.brivitra.patientengagement.core.webview.WebViewGlobals

class PreloginInternalWebViewFragment : Fragment(), FileUtil.FileChooserTypeSelectionListener {
    private var url: String? = null
    private var orgId: String? = null
    /**
     * Holds a default theme until onCreate reads one from the arguments; it is only passed on when
     * a new prelogin screen is opened.
     */
    private var loginTheme: LoginTheme = LoginTheme()
    private lateinit var loadingView: View
    private var actionBar: ActionBar? = null
    private lateinit var webView: WebView
    /**
     * Built on first use and then shared, so the WebView and the upload callbacks all talk to the
     * same client instance.
     */
    private val webChromeClient: MyChartChromeClient<PreloginInternalWebViewFragment> by lazy {
        makeWebChromeClient()
    }
    /**
     * The host list handed to WebUtil.isExternalUrl; it is empty when the arguments carry none.
     */
    private var allowedHosts: Array<String?>  = arrayOf()
    private val webViewClient: WebViewClient by lazy {
        makeWebViewClient()
    }
    /**
     * Set when a .pdf download is seen and never cleared, so from then on both answers in the
     * go-to-browser dialog finish the activity.
     */
    private var isUrlPdf: Boolean = false
    /**
     * When true, login-action URLs become broadcasts, and in-host http(s) links open in a new
     * prelogin screen instead of loading here.
     */
    private var isPreloginExtensibility: Boolean = false
    private lateinit var resultLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Kept from the latest page permission request so the launcher callback in onCreate can tell
     * it the result; it stays null until the page asks for a permission.
     */
    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null
    /**
     * Starts disabled, so Back leaves the screen. onPageFinished turns it on only while the
     * WebView has history, and then Back steps to the previous page.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    /**
     * Holds the chosen type from the moment the picker launches until its result is delivered.
     */
    private var uploadFileChooserType: FileChooserType? = null
    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val fileSelectionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            webChromeClient.onFileUploadActivityFinished(result, uploadFileChooserType)
            uploadFileChooserType = null
        }

    /**
     * Asks before leaving the app for url. When the URL came from a PDF download, both buttons
     * also finish the activity.
     */
    private fun launchOutsideUrl(url: String) {
        val dialog = AlertUtil.makeAlert(
            requireContext(),
            null,
            null,
            getString(R.string.wp_login_web_gotobrowser, url),
            false
        )
        dialog.setNegativeButton(getString(R.string.wp_login_web_no),
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> if (isUrlPdf) activity?.finish() })
        dialog.setPositiveButton(getString(R.string.wp_login_web_yes),
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                val intent = IntentUtil.getBrowserIntent(url)
                // NEW_TASK starts the browser in its own task rather than on top of this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)

                if (isUrlPdf) activity?.finish()
            })
        dialog.show(childFragmentManager, null)
    }

    /**
     * Offers the store page for packageName; the negative button only closes the dialog.
     */
    private fun launchUnknownPlayStore(packageName: String?) {
        val dialog = AlertUtil.makeAlert(
            requireContext(),
            null,
            getString(R.string.wp_login_generic_missingapplicationtitle_noname),
            getString(R.string.wp_login_generic_missingapplication_noname),
            false
        )
        dialog.setNegativeButton(getString(R.string.wp_login_generic_missingapplication_no), null)
        dialog.setPositiveButton(getString(R.string.wp_login_generic_missingapplication_yes),
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                startActivity(intent)
            }
        )
        dialog.show(childFragmentManager, null)
    }

    private fun makeWebChromeClient(): MyChartChromeClient<PreloginInternalWebViewFragment> {
        return object :
            MyChartChromeClient<PreloginInternalWebViewFragment>(this@PreloginInternalWebViewFragment) {
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                // When the page closes its own window, the whole host activity is finished.
                activity?.finish()
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                // The returned handler is stored so the multiple-permission result in onCreate can
                // finish the page's request.
                webkitPermissionInstance = PermissionUtil.requestWebkitPermissions(
                    requireActivity() as AppCompatActivity,
                    request, resultLauncher
                )
            }

            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                context ?: return // Skip when the fragment is no longer attached.
                super.onReceivedIcon(view, icon)

                // actionBar is null unless onCreateView captured a support action bar, and then
                // the icon is silently skipped.
                actionBar?.setIcon(BitmapDrawable(resources, icon))
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)

                // The page title replaces the activity title on each title change.
                activity?.title = title
            }
        }
    }

    private fun makeWebViewClient() = object : CoreWebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            loadingView.visibility = View.GONE
            // This is recomputed after every page. After the first page canGoBack is false and
            // Back exits; after a link is followed it is true and Back goes to the earlier page.
            backPressedCallback.isEnabled = webView.canGoBack()
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            // A renderer crash from any other WebView is reported as handled (true) and left
            // alone, so only this fragment's WebView drives the recovery below.
            if (webView != view) {
                return true
            }

            val activity = activity ?: return super.onRenderProcessGone(view, detail)
            // With an activity present, the shared WebView state is reset and the screen is closed
            // instead of showing a dead view.
            WebViewGlobals.reset(activity)

            activity.finish()

            return true
        }

        override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
            // Enter, when the page does not consume it, hides the soft keyboard and moves focus
            // down inside the WebView.
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

                manager?.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
                webView.requestFocus(View.FOCUS_DOWN)
            }

            super.onUnhandledKeyEvent(view, event)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // The decision lives in the fragment's own shouldOverrideUrlLoading. Returning true
            // after stopLoading keeps the WebView from loading a URL the fragment already handled.
            return if (shouldOverrideUrlLoading(request.url.toString())) {
                view.stopLoading()
                true
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The grant map is not read here; only the handler stored from the latest webkit request
        // is notified.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults: Map<String, Boolean> ->
                if (webkitPermissionInstance != null) {
                    webkitPermissionInstance!!.onPermissionsResult()
                }
            }

        // When there are no arguments, the fields keep their defaults and url stays null, so
        // onCreateView finishes the activity. The Back callback is not added in that case.
        guard(this@PreloginInternalWebViewFragment.arguments != null)?.let { return }

        url = requireArguments().getString(URL_KEY)
        orgId = requireArguments().getString(ORG_ID_KEY)
        // A missing theme entry falls back to a default LoginTheme.
        loginTheme = requireArguments().getSerializableCompat(LOGIN_THEME_KEY, LoginTheme::class.java  ) ?: LoginTheme()
        isPreloginExtensibility = requireArguments().getBoolean(IS_PRELOGIN_EXTENSIBILITY, false)
        allowedHosts = requireArguments().getStringArray(ALLOWED_HOSTS_KEY) ?: arrayOf()
        // The callback is added to the host activity's dispatcher, and its enabled flag alone
        // decides whether Back reaches the WebView.
        requireActivity().onBackPressedDispatcher.addCallback(backPressedCallback)
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null or empty url finishes the host and returns no view. webView is then never
        // assigned, which is why onSaveInstanceState and onDestroy check isInitialized.
        guard(!StringUtils.isNullOrEmpty(url))?.let {
            this.activity?.finish()
            return null
        }

        val view = inflater.inflate(R.layout.wp_login_prelogin_webview_fragment, container, false)
        // The layout must contain both views, or the non-null assertions throw.
        webView = view.findViewById<WebView>(R.id.wp_webview)!!
        loadingView = view.findViewById<View>(R.id.wp_loading_view)!!

        val activity = activity as? AppCompatActivity ?: return view
        val actionBar = activity.supportActionBar ?: return view
        this.actionBar = actionBar

        // JavaScript and DOM storage are on for the pages, and LOAD_NO_CACHE fetches every page
        // from the network instead of the cache.
        with (webView.settings) {
            javaScriptEnabled = true
            builtInZoomControls = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        webView.webChromeClient = webChromeClient
        webView.webViewClient = webViewClient
        // Lets pages start media without a tap.
        webView.settings.mediaPlaybackRequiresUserGesture = false

        webView.setDownloadListener { url, _, _, _, _ ->
            //verify Pdf
            if (url.endsWith(".pdf", true)) {
                isUrlPdf = true
                launchOutsideUrl(url)
            }
        }

        loadingView.visibility = View.VISIBLE
        // The guard at the start of this method ensures url is not null or empty here. A page
        // saved with its history (e.g. before a rotation) is restored instead.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url!!)
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // saveState is skipped when onCreateView exited early and no WebView exists.
        if (this::webView.isInitialized) {
            webView.saveState(outState)
        }
    }

    override fun onDestroy() {
        // The WebView is never created when onCreateView exits early.
        if (this::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Any result other than PERMISSION_GRANTED stops the upload; an empty result, from a
        // cancelled request, is ignored.
        if (grantResults.isNotEmpty()) {
            // For example, grantResults [GRANTED, DENIED] returns at the second entry and no
            // picker is opened.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                  return
                }
            }

            // The request code carries a chooser type value. A code that maps to no type ends the
            // method without launching anything.
            onUserChoseType(FileChooserType.fromValue(requestCode) ?: return)
        }
    }

    override fun onUserCanceledTypeSelection() {
        // The chrome client is told about the cancel so the page's pending file chooser gets an
        // answer.
        webChromeClient.cancelUpload()
    }

    override fun onUserChoseType(
        type: FileChooserType,
    ) {
            val intent =
                webChromeClient.getUploadIntent(type) ?: return
            // The type is stored before the launch so the result callback can pass it to the
            // chrome client, which then clears it.
            uploadFileChooserType = type
            try {
                fileSelectionLauncher.launch(intent)
            } catch (e: ActivityNotFoundException) {
                // No app takes the upload: the page's chooser is answered so later uploads work.
                webChromeClient.cancelUpload()
            }

    }

    private fun shouldLaunchExternalPage(url: String): Boolean {
        // The match ignores case, so a link ending in ".TXT" also leaves the WebView. So does any
        // URL that WebUtil.isExternalUrl flags against allowedHosts.
        return url.endsWith(".txt", true) ||
                WebUtil.isExternalUrl(url, allowedHosts.toList())
    }

    /**
     * The checks run in this order: crash URL, login action (extensibility only), non-http scheme,
     * external page, then a new screen (extensibility only). True means the URL was handled; false
     * lets the WebView load it here.
     */
    private fun shouldOverrideUrlLoading(url: String): Boolean {
        if (WebViewCrasher.isCrashUrl(url)) {
            WebViewCrasher.crash(webView)
            return true
        }

        if (isPreloginExtensibility) {
            run loginActions@{
                // The intent is built before the URL is matched, and it is dropped when no action
                // matches.
                val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.OrgFragment#ACTION_START_LOGIN").apply {
                    putExtra("OrgFragment#EXTRA_ORG_ID", orgId)
                }

                when {
                    // openlogin sends the broadcast with only the org id extra.
                    WebUtil.isUrlForAction(url, "openlogin") -> {}
                    WebUtil.isUrlForAction(url, "biologin") -> intent.putExtra(
                        "OrgFragment#EXTRA_LAUNCH_BIOMETRIC",
                        true
                    )

                    WebUtil.isUrlForAction(url, "passcode") -> intent.putExtra(
                        "OrgFragment#EXTRA_LAUNCH_PASSCODE",
                        true
                    )

                    WebUtil.isUrlForAction(url, "customloginmethod") -> {
                        intent.putExtra(
                            "OrgFragment#EXTRA_LAUNCH_CUSTOM_LOGIN",
                            true
                        )
                        val queryParameters =
                            WebUtil.queryParametersAsDictionary(url)
                        // The key matches without case, so "...?MethodUri=abc" puts "abc" as the
                        // custom login URI.
                        queryParameters.forEach { param ->
                            if (StringUtils.equalsIgnoreCase(param.key, "methoduri")) {
                                intent.putExtra(
                                    "OrgFragment#EXTRA_CUSTOM_LOGIN_URI",
                                    param.value
                                )
                            }
                        }
                    }

                    WebUtil.isUrlForAction(url, "userpasslogin") -> intent.putExtra(
                        "OrgFragment#EXTRA_LAUNCH_USERNAME_PASSWORD",
                        true
                    )

                    // The url matches none of the login options, so it is not handled as a login link.
                    else -> return@loginActions
                }

                // A detached fragment sends nothing, and the URL falls through to the scheme
                // checks below.
                context?.let {
                    BroadcastManager.sendBroadcast(it, intent)
                    activity?.finish()
                    return true
                }
            }
        }

        // A URL whose scheme cannot be found, such as a relative path, returns false and loads in
        // the WebView.
        val scheme = Uri.parse(url)?.scheme?.lowercase() ?: return false

            // Links with the epicmychart, epichttp or prelogin branding scheme are handled in the app;
            // any other non-http scheme is opened externally.
            if (!scheme.startsWith("http", true)) {
                // The scheme is already lowercased; the branding scheme from the host application
                // is compared ignoring case and may be null.
                if (scheme == "epicmychart" || scheme == "epichttp" || scheme.equals(IAuthenticationComponentHostingApplication.getInstance()
                        ?.getBrandingLaunchScheme(context), true )
                ) {
                    val urlObject = Uri.parse(url)
                    val host = urlObject.host?.lowercase()

                    // The org-select host goes to the general deep-link handler. Any other host
                    // goes to the prelogin handler with orgId, or an empty string when there is
                    // none.
                    if (host == DeepLinkFeatureIdentifier.ORG_SELECT.featureString){
                        PreloginDeeplinkManager.handleDeeplink(context, null, url)
                    } else {
                        PreloginDeeplinkManager.handlePreloginMyChartDeepLink(context, orgId ?: "", urlObject)
                    }
                    // The prelogin screen closes after either deep-link handler runs.
                    activity?.finish()
                    return true
                }

            // Any other scheme, such as tel: or mailto:, is offered to other apps with
            // ACTION_VIEW. A failed start is caught below so the exception does not escape the
            // WebView callback.
            val externalUrlIntent = Intent(Intent.ACTION_VIEW)
            externalUrlIntent.data = Uri.parse(url)
            try {
                startActivity(externalUrlIntent)
            } catch (e: Exception) {
                if (!StringUtils.isNullOrEmpty(externalUrlIntent.`package`)) {
                    launchUnknownPlayStore(externalUrlIntent.`package`)
                } else {
                    ToastUtil.makeText(context, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show()
                }
            }

            // Returning true in every case means a non-http scheme never loads inside the WebView.
            return true
        } else if (shouldLaunchExternalPage(url)) {
            // The user confirms before the browser opens, through the dialog from
            // launchOutsideUrl.
            launchOutsideUrl(url)
            return true
        } else if (isPreloginExtensibility) {
            // Open the page in a new prelogin WebView screen.
            startActivity(
                PreloginInternalWebViewActivity.getWebViewIntent(
                    context,
                    url,
                    allowedHosts,
                    false,
                    orgId,
                    loginTheme
                )
            )
            // Reached only for http(s) URLs that are not external. With extensibility on, every
            // such link opens in a new prelogin screen and this page stays as it is.
            return true
        }
        return false
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and onCreate; they must match for the arguments to be
         * read back.
         */
        private const val URL_KEY = "URL_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        @JvmField
        var ORG_ID_KEY: String = "ORG_ID_KEY"

        @JvmField
        var LOGIN_THEME_KEY: String = "LOGIN_THEME_KEY"
        /**
         * Create a fragment to display a webview loading the given URL
         *
         * @param url The URL to load into the WebView
         * @param allowedHosts Hosts whose pages may load inside this WebView
         * @return The PreloginInternalWebViewFragment
         */
        @JvmStatic
        fun newInstance(
            url: String?,
            allowedHosts: Array<String?>?,
            isPreloginExtensibility: Boolean?,
            orgId: String?,
            loginTheme: LoginTheme
        ): PreloginInternalWebViewFragment {
            val fragment = PreloginInternalWebViewFragment()
            val args = Bundle()
            args.putString(URL_KEY, url)
            args.putStringArray(ALLOWED_HOSTS_KEY, allowedHosts)
            // A null isPreloginExtensibility throws here, so callers must always pass a value.
            args.putBoolean(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibility!!)
            args.putString(ORG_ID_KEY, orgId)
            args.putSerializable(LOGIN_THEME_KEY, loginTheme)
            fragment.arguments = args
            return fragment
        }
    }
}
