package com.brivitra.patientengagement.core.ui.buttons;

/**
 * How much a CoreButton stands out: PRIMARY is filled with its tone's colour, SECONDARY is drawn in it.
 */
public enum ButtonPriority {
    /**
     * PRIMARY has white text on its tone's colour; SECONDARY has that colour on white.
     */
    PRIMARY, SECONDARY
}
