package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

/**
 * The app's button: a text with an optional icon before it, styled by type, priority and tone.
 */
class CoreButton(context: Context) : AppCompatButton(context) {
    enum class ButtonType { STANDARD }

    private val outline = GradientDrawable()
    @DrawableRes private var iconRes = 0
    private var iconSizeDp = 24

    /** STANDARD: the text as written, at least 48dp high. */
    fun setType(type: ButtonType) {
        isAllCaps = false
        minHeight = dp(48)
    }

    fun setPriority(priority: ButtonPriority) {
        outline.cornerRadius = dp(8).toFloat()
        background = outline
    }

    fun setTone(tone: ButtonTone) {
        setTextColor(Color.DKGRAY)
        outline.setStroke(dp(1), Color.DKGRAY)
    }

    fun setIcon(@DrawableRes icon: Int) {
        iconRes = icon
        showIcon()
    }

    /** The icon's width and height, in dp. */
    fun setIconSize(size: Int) {
        iconSizeDp = size
        showIcon()
    }

    private fun showIcon() {
        val icon = if (iconRes == 0) null else ContextCompat.getDrawable(context, iconRes)
        icon?.setBounds(0, 0, dp(iconSizeDp), dp(iconSizeDp))
        setCompoundDrawablesRelative(icon, null, null, null)
        compoundDrawablePadding = dp(8)
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
