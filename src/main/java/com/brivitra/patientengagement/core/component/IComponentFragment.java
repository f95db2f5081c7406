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
     * Handles a back press. Returns true when the fragment took it, so the host leaves the fragment
     * in place; false lets the host dismiss the fragment.
     */
    boolean consumeBackPress();

    /**
     * defines the basis for implementation of methods invoked before the fragment can be removed from the host activity.
     */
    public interface OnBeforeUnloadCallback{
    }
}
