@file:JvmName("GuardKt")

package com.brivitra.patientengagement.core.utilities

/** Null while the condition holds, so `guard(ok)?.let { return }` leaves only when it does not. */
fun guard(condition: Boolean): Unit? = if (condition) null else Unit
