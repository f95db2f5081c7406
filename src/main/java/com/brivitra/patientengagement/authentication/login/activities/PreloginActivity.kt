/*
 * Base activity for screens shown before login. On creation it tells the application component, if
 * one is registered, that the app launched. It also offers helpers that color the action bar and
 * status bar. setActionBarColor stores a text color that the setTitle override then applies to
 * every later title, so it must run before a title is set for that title to be colored. Status bar
 * icons are switched to the dark style whenever the chosen bar color is judged light.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Window
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

open class PreloginActivity : AppCompatActivity() {
    /**
     * Stays null until setActionBarColor runs, and while it is null setTitle passes titles through
     * unstyled.
     */
    private var actionBarTextColor: Int? = null

    private fun setLightStatusBars(window: Window, isLight: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars = isLight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe call skips the launch hook when no application component API is returned for
        // the key.
        ComponentAPIProvider.getSharedInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.onAppLaunch(this)
    }

    @SuppressLint("DiscouragedApi")
    fun setActionBarColor(@ColorInt actionBarColor: Int, @ColorInt textColor: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(actionBarColor))
        actionBarTextColor = textColor
    }

    fun setStatusBarColor(@ColorInt statusBarColor: Int) {
        window?.statusBarColor = statusBarColor
        window?.let {
            // A light bar color sets isAppearanceLightStatusBars to true, which gives dark icons
            // so they stay readable.
            setLightStatusBars(it, ColorUtil.isColorLight(this, statusBarColor))
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (actionBarTextColor == null) {
            super.setTitle(title)
        } else {
            SpannableString(title).apply {
                // The span covers the whole title, from 0 to length, so all of its text takes the
                // stored bar text color.
                setSpan(ForegroundColorSpan(actionBarTextColor ?: Color.WHITE), 0, length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                super.setTitle(this)
            }
        }
    }
}
