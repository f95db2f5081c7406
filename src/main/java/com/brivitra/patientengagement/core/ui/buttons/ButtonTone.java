package com.brivitra.patientengagement.core.ui.buttons;

/**
 * The colour of a CoreButton: POSITIVE for going on, NEUTRAL for anything else.
 */
public enum ButtonTone {
    /**
     * Fixed colours set in CoreButton.applyColors, not taken from the organization's theme.
     */
    POSITIVE, NEUTRAL
}
