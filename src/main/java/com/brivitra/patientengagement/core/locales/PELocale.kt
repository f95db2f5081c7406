package com.brivitra.patientengagement.core.locales

import java.util.Locale

/**
 * A locale the portal knows, named by its language tag.
 */
class PELocale(val identifier: String) {
    companion object {
        /**
         * The tag of the default locale at the time of each call, e.g. "en-US".
         */
        @JvmStatic
        fun getDefault() = PELocale(Locale.getDefault().toLanguageTag())

        /** The locale with the given tag; null for a blank one. */
        @JvmStatic
        fun fromString(identifier: String?): PELocale? = if (identifier.isNullOrBlank()) null else PELocale(identifier.trim())

        /**
         * Null and blank entries are dropped rather than kept as nulls.
         */
        @JvmStatic
        fun fromStrings(identifiers: List<String?>): List<PELocale> = identifiers.mapNotNull { fromString(it) }

        /** Every locale the device knows. */
        @JvmStatic
        fun getAllLocales(): MutableList<PELocale> = Locale.getAvailableLocales().map { PELocale(it.toLanguageTag()) }.toMutableList()

        /** The pseudo locale testers pick as "zz-epic" (SettingsFragment maps it to mn-MN). */
        @JvmStatic
        fun getTestLocale() = PELocale("mn-MN")

        /** The locale of the labels in diagnostic text for the support desk, which reads US English. */
        @JvmStatic
        fun getLabelLocale() = PELocale("en-US")

        /** A server's locale id, e.g. "en_US" or "en-US". */
        @JvmStatic
        fun fromLocaleId(localeId: String?): PELocale? = fromString(localeId?.replace('_', '-'))
    }

    /** Servers name languages by their three-letter ISO 639-2 codes, e.g. "eng". */
    object Converter {
        /**
         * Scans every ISO language for one whose three-letter code matches, so "eng" gives "en".
         * Codes with no match are dropped.
         */
        @JvmStatic
        fun fromThreeLetterCodes(codes: List<String>): List<PELocale> = codes.mapNotNull { code ->
            Locale.getISOLanguages().firstOrNull { Locale(it).isO3Language.equals(code, ignoreCase = true) }?.let { PELocale(it) }
        }
    }
}
