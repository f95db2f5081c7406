package com.brivitra.patientengagement.core.component;

/**
 * An interface that denotes UI components can be programmatically refreshed by an owning component
 * using this interface.
 */
public interface IComponentFragment {
    /**
     * Reloads the fragment's content when the owning component asks for it.
     */
    void refresh();

    /**
     * Indicates whether the fragment is in a state to navigate backwards.
     */
    boolean canGoBack2();

    /**
     * defines the basis for implementation of methods invoked before the fragment can be removed from the host activity.
     */
    public interface OnBeforeUnloadCallback{
    }
}
