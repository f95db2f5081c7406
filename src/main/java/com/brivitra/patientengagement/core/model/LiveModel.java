package com.brivitra.patientengagement.core.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * A view model whose data loads from a web service, with the status of its last load (null until
 * one starts).
 */
public abstract class LiveModel extends AndroidViewModel {
    public enum LoadingStatus {
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    /**
     * Subclasses set this as loads start and end. Readers must expect null before the first load.
     */
    protected LoadingStatus _loadingStatus;

    public LiveModel(@NonNull Application application) {
        super(application);
    }
}
