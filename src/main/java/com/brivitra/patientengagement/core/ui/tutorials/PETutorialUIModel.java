package com.brivitra.patientengagement.core.ui.tutorials;

import android.app.Dialog;

/**
 * A feature's tutorial, read from its raw JSON resource.
 */
public class PETutorialUIModel {
    String title;
    String message;
    /**
     * Transient, so Gson neither reads the dialog from the JSON nor writes it.
     */
    transient Dialog dialog;
}
