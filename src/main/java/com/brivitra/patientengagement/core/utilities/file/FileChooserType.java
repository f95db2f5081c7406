package com.brivitra.patientengagement.core.utilities.file;

/**
 * Where a file to upload comes from. The value doubles as the request code of the permission
 * request and of the picker activity.
 */
public enum FileChooserType {
    /**
     * Codes must stay distinct from each other and from the screen's other request codes, since
     * fromValue maps a code back to its type.
     */
    CAMERA(301),
    FILE(302);

    private final int value;

    FileChooserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type.value == value) return type;
        }
        // Null for a code that matches no type, so callers can ignore it.
        return null;
    }
}
