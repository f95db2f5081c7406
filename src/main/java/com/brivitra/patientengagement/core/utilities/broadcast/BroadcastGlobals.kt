package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

/** The intent's action, or "" when it has none, so it can be matched in a switch. */
fun getBroadcastAction(intent: Intent?): String = intent?.action ?: ""

/** A filter for all the actions. */
fun createIntentFilter(actions: List<String>): IntentFilter = IntentFilter().apply { actions.forEach(::addAction) }
