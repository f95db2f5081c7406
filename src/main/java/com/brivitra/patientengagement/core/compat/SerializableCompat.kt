package com.brivitra.patientengagement.core.compat

import android.content.Intent
import android.os.Build
import android.os.Bundle
import java.io.Serializable

object SerializableCompat {
    /**
     * Reads a serializable of the given class from the bundle; values of another class give null.
     */
    fun <T : Serializable> getSerializableFromBundle(bundle: Bundle, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            bundle.getSerializable(name, clazz)
        else
            clazz.cast(bundle.getSerializable(name)?.takeIf { clazz.isInstance(it) })

    /**
     * Reads a serializable extra of the given class from the intent; values of another class give null.
     */
    fun <T : Serializable> getSerializableExtraFromIntent(intent: Intent, name: String?, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(name, clazz)
        else
            clazz.cast(intent.getSerializableExtra(name)?.takeIf { clazz.isInstance(it) })
}
