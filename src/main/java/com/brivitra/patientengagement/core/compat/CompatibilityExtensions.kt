/*
 * Extension functions that give Intent and Bundle typed reads of parcelable and serializable
 * values, handing each call to the AndroidX compat helpers or to SerializableCompat.
 */
package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Bundle
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 * The class is passed in, but the list comes back untyped, so callers must check its elements
 * themselves.
 */
fun Intent.getParcelableArrayListExtraCompat(name: String?, clazz: Class<*>): java.util.ArrayList<*>? =
    IntentCompat.getParcelableArrayListExtra(this, name, clazz)

fun <T> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? =
    BundleCompat.getParcelable(this, key, clazz)

fun <T : Serializable> Bundle.getSerializableCompat(name: String?, clazz: Class<T>): T? =
    SerializableCompat.getSerializableFromBundle(this, name, clazz)

fun <T : Serializable> Intent.getSerializableExtraCompat(name: String?, clazz: Class<T>): T? =
    SerializableCompat.getSerializableExtraFromIntent(this, name, clazz)
