package com.brivitra.patientengagement.core.extensions

import android.content.Context
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.utilities.LocaleUtil

/**
 * Plain concatenation with no separator, so "a".withSuffix("b") gives "ab".
 */
fun String.withSuffix(suffix: String) = this + suffix

/** The text under its label, the label read in the given locale: "Label\ntext". */
fun String.withLabel(context: Context, @StringRes labelId: Int, locale: PELocale) =
    LocaleUtil.getLocalizedContext(context, locale).getString(labelId) + "\n" + this
