package com.brivitra.patientengagement.core.locales

import java.util.Locale

/**
 * A locale the portal knows, named by its language tag.
 */
class PELocale(val identifier: String) {
    companion object {
        @JvmStatic
        fun getDefault() = PELocale(Locale.getDefault().toLanguageTag())
    }
}
