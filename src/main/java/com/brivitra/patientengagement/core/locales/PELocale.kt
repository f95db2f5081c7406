package com.brivitra.patientengagement.core.locales

import java.util.Locale

/**
 * A locale the portal knows, named by its language tag.
 */
class PELocale(val identifier: String) {
    companion object {
        @JvmStatic
        fun getDefault() = PELocale(Locale.getDefault().toLanguageTag())

        /** The locale with the given tag; null for a blank one. */
        @JvmStatic
        fun fromString(identifier: String?): PELocale? = if (identifier.isNullOrBlank()) null else PELocale(identifier.trim())

        @JvmStatic
        fun fromStrings(identifiers: List<String?>): List<PELocale> = identifiers.mapNotNull { fromString(it) }

        /** Every locale the device knows. */
        @JvmStatic
        fun getAllLocales(): MutableList<PELocale> = Locale.getAvailableLocales().map { PELocale(it.toLanguageTag()) }.toMutableList()

        /** The pseudo locale testers pick as "zz-epic" (SettingsFragment maps it to mn-MN). */
        @JvmStatic
        fun getTestLocale() = PELocale("mn-MN")
    }
}
