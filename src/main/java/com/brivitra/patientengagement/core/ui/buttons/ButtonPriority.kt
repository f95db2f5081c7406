package com.brivitra.patientengagement.core.ui.buttons

/** How much a CoreButton stands out: SECONDARY is outlined, with no fill. */
enum class ButtonPriority { SECONDARY }
