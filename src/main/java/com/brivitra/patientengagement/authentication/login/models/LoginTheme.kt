package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.core.session.IPETheme
import epic.mychart.android.library.general.DefaultTheme
import java.io.Serializable

/**
 * The colours a login screen is drawn in: an organization's branded colours, read once, or (with
 * no organization) the app's own.
 */
class LoginTheme() : IPETheme, Serializable {
    /**
     * Filled once by the secondary constructor. With the no-arg constructor it stays empty, so
     * every colour comes from DefaultTheme.
     */
    private val colors = HashMap<IPETheme.BrandedColor, Int>()

    constructor(context: Context, theme: IPETheme) : this() {
        // Every branded colour is read up front, so later lookups no longer need the source theme.
        IPETheme.BrandedColor.values().forEach { colors[it] = theme.getBrandedColor(context, it) }
    }

    override fun getBrandedColor(context: Context, brandedColor: IPETheme.BrandedColor): Int =
        colors[brandedColor] ?: DefaultTheme.getInstance().getBrandedColor(context, brandedColor)
}
