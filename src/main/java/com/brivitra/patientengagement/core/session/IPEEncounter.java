package com.brivitra.patientengagement.core.session;

public interface IPEEncounter {
    String getIdentifier();

    /** The encounter's name to show; null for one known only by its identifier. */
    default String getDisplayName() {
        return null;
    }
}
