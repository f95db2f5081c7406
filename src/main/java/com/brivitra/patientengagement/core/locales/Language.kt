package com.brivitra.patientengagement.core.locales

import java.util.Locale

/**
 * A language, by its ISO 639 code.
 */
class Language(val code: String) {
    companion object {
        /**
         * Only the language part of the default locale: "en-US" gives "en".
         */
        @JvmStatic
        fun getDefault() = Language(Locale.getDefault().language)
    }
}
