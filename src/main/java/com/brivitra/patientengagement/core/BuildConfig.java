package com.brivitra.patientengagement.core;

public final class BuildConfig {
    /**
     * ASCII bytes of the build key.
     */
    public static final byte[] encodedData = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 45, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
}
