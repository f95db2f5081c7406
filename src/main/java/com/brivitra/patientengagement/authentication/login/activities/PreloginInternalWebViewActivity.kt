/*
 * Shows a web page inside a fragment before login, branded by a LoginTheme. getWebViewIntent packs
 * the URL, org id, extensibility flag, allowed hosts and theme into intent extras. The lazy
 * properties read these back and fall back to defaults when an extra is missing. onCreate builds
 * the fragment from those values unless one was restored, then colors the bars from the theme and
 * clears the title. The options menu adds a tinted close item that finishes the activity.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

class PreloginInternalWebViewActivity : PreloginActivity() {
    companion object {
        private const val URL_KEY: String = "URL_KEY"
        private const val ORG_ID_KEY: String = "ORG_ID_KEY"
        private const val ALLOWED_HOSTS_KEY: String = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY: String = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val LOGIN_THEME_KEY: String = "LOGIN_THEME_KEY"
        @JvmStatic
        fun getWebViewIntent(
            context: Context?,
            url: String?,
            allowedHosts: Array<String?>?,
            isPreloginExtensibilityCall: Boolean,
            orgId: String?,
            loginTheme: LoginTheme,
        ): Intent = Intent(context, PreloginInternalWebViewActivity::class.java)
            .putExtra(URL_KEY, url)
            .putExtra(ORG_ID_KEY, orgId)
            .putExtra(IS_PRELOGIN_EXTENSIBILITY, isPreloginExtensibilityCall)
            .putExtra(
                ALLOWED_HOSTS_KEY,
                allowedHosts?.plus(url) ?: arrayOf(url)
            )
            .putExtra(LOGIN_THEME_KEY, loginTheme)
    }

    private val url: String? by lazy {
        return@lazy intent?.getStringExtra(URL_KEY)
    }

    private val orgId: String? by lazy {
        return@lazy intent?.getStringExtra(ORG_ID_KEY)
    }

    /**
     * When the extra is missing or cannot be read back as a LoginTheme, a default LoginTheme() is
     * used instead.
     */
    private val loginTheme: LoginTheme by lazy {
        return@lazy intent?.getSerializableExtraCompat(
            LOGIN_THEME_KEY,
            LoginTheme::class.java
        ) ?: LoginTheme()
    }

    private val allowedHosts: Array<String?> by lazy {
        // An empty array is the fallback when the extra is absent.
        return@lazy intent?.getStringArrayExtra(ALLOWED_HOSTS_KEY) ?: emptyArray()
    }

    private val isPreloginExtensibility: Boolean by lazy {
        return@lazy intent?.getBooleanExtra(IS_PRELOGIN_EXTENSIBILITY, false) ?: false
    }

    /**
     * Holds either the fragment restored into the container or a newly created one.
     */
    private var webFragment: PreloginInternalWebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_login_prelogin_webview_activity)

        // Fragment is created only when none was restored into the container, e.g. after a
        // rotation.
        webFragment = supportFragmentManager.findFragmentById(R.id.wp_prelogin_webview_container) as PreloginInternalWebViewFragment?
        if (webFragment == null) {
            webFragment = PreloginInternalWebViewFragment
                .newInstance(url, allowedHosts, isPreloginExtensibility, orgId, loginTheme)
            supportFragmentManager.beginTransaction()
                .replace(R.id.wp_prelogin_webview_container, webFragment!!)
                .commit()
        }

        // This runs before the title is assigned below, so the setTitle override already has the
        // bar text color stored when the title is set.
        this.setActionBarColor(loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR),
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR))
        this.setStatusBarColor(loginTheme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))

        // Goes through the setTitle override, which at this point wraps the empty title in a span
        // with the bar text color.
        title = ""
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only inflates when the close item is not already present, so recreating the menu never
        // adds a second close button.
        if (menu.findItem(R.id.wp_mychartweb_close) == null) {
            menuInflater.inflate(R.menu.wp_mychart_close, menu)
            menu.findItem(R.id.wp_mychartweb_close).let {
                val icon = it.icon
                // The icon is tinted in place and then assigned back so that the menu item shows
                // the tinted drawable.
                UiUtil.tintIcon(icon, loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_BUTTON_COLOR))
                it.icon = icon
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.wp_mychartweb_close -> {
                // Finishing the activity closes the web view, and the selection still reaches
                // super, whose result is returned.
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
