package com.brivitra.patientengagement.core.locales

import android.content.Context
import android.os.LocaleList

/** Where an organization's locales come from. */
interface ServerLocaleSourceReader {
    fun getPrimaryLocale(context: Context): PELocale?
    fun getAllowedLocales(context: Context): List<PELocale>
}

/** The device's preferred locales, most preferred first. */
class AndroidDeviceLocaleSettings {
    /**
     * Each entry becomes a language tag such as "en-US", in the device's order of preference.
     */
    fun getDeviceLocales(): List<PELocale> = LocaleList.getDefault().let { list -> (0 until list.size()).map { PELocale(list[it].toLanguageTag()) } }
}

/**
 * The locales an organization offers and the one in use: the first of the device's locales the
 * organization offers, else the organization's primary locale.
 */
class LocaleSettings(context: Context, private val server: ServerLocaleSourceReader, private val device: AndroidDeviceLocaleSettings) {
    private var availableLocales: List<PELocale> = emptyList()
    private var currentLocale: PELocale = PELocale.getDefault()

    /**
     * This block must stay below the two property initializers. Placed above them, they would run
     * after refresh and reset its results.
     */
    init {
        refresh(context)
    }

    fun refresh(context: Context) {
        // The allowed locales must load before matching, because findLocale searches them.
        availableLocales = server.getAllowedLocales(context)
        currentLocale = findLocale(context, device.getDeviceLocales().map { it.identifier })
            ?: server.getPrimaryLocale(context) ?: PELocale.getDefault()
    }

    fun getCurrentLocale() = currentLocale

    /** The current locale's name, in itself or, for the default, in the app's default locale. */
    fun getLocaleDescription(context: Context, getDefault: Boolean): String {
        val locale = java.util.Locale.forLanguageTag(currentLocale.identifier)
        // For German, getDefault true gives "German" under an English default, and false gives
        // "Deutsch".
        return locale.getDisplayName(if (getDefault) java.util.Locale.getDefault() else locale)
    }

    fun getAvailableLocales(context: Context) = availableLocales

    /** The first offered locale named in tags (compared ignoring case), or null. */
    fun findLocale(context: Context, tags: List<String>): PELocale? =
        tags.firstNotNullOfOrNull { tag -> availableLocales.firstOrNull { it.identifier.equals(tag, ignoreCase = true) } }
}
