package com.brivitra.patientengagement.core.ui.buttons

/** The colour of a CoreButton's text and outline: NEUTRAL is grey. */
enum class ButtonTone { NEUTRAL }
