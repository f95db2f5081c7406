package com.brivitra.patientengagement.core.utilities.tooltips;

/**
 * The testers' tools that the tool-tip selector in the settings turns on for this run of the app.
 */
public final class ToolTipManager {
    /** [0]: the web session tool. */
    private static final boolean[] webSessionToolFlags = new boolean[1];

    private ToolTipManager() {}

    /** The live flags: the selector sets them in place. */
    public static boolean[] getWebSessionToolFlags() {
        // The array itself, not a copy; all flags are false again at each process start.
        return webSessionToolFlags;
    }
}
