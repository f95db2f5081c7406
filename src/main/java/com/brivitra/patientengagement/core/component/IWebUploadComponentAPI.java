package com.brivitra.patientengagement.core.component;

import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

/**
 * Provides access for Web Upload functionality
 */
public interface IWebUploadComponentAPI extends IComponentAPI {

    /**
     * Handles file selection.
     *
     * @param activity the Fragment Activity for launching a picker.
     * @param filePath callback variable.
     * @param extraAcceptTypes the array of accept types for uploading
     * @return boolean whether the file chooser was handled.
     */
    boolean handleFileChooser(FragmentActivity activity, ValueCallback filePath, String[] extraAcceptTypes);
}
