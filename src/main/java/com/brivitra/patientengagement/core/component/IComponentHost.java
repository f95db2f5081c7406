package com.brivitra.patientengagement.core.component;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * Ensures that components only interact with the rest of the framework through an object that
 * implements this interface.
 */
public interface IComponentHost {
    /**
     * Gets whether navigation away from the current fragment is locked.
     * @return If navigation should be locked
     */
    default boolean isNavigationLocked() { return false; }

    /**
     * Sets whether refreshing is allowed on the host activity. If this host does not support
     * refreshing or if refreshing is not appropriate, this method cam be ignored.
     * @param enabled Whether refresh should be enabled
     */
    default void setRefreshEnabled(boolean enabled) { }

    /**
     * Sets whether the toolbar and its children should be visible.
     * @param visible Whether the toolbar and its children should be visible
     */
    default void setToolbarVisible(boolean visible) { }

    /**
     * Gets whether the host is busy.
     */
    default boolean isBusy() { return false; }

    /**
     * Tells the hosting implementer to indicate the work being done in the app is occurring in the
     * background.
     */
    default void onBackground() {}

    /**
     * Navigates to the provided fragment.
     * @param fragment The new fragment to display
     * @param navigationType Indicates how to navigation to the provided fragment
     * @param extrasPairs An optional array of shared view transition extras pairs to add to the fragment navigation.
     */
    void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>[] extrasPairs);

    /**
     * Pushes a new component fragment onto the activity and ensures the fragment is in view.
     */
    void pushFragment(Fragment fragment, NavigationType navigationType);

    /**
     * Tells the component implementer to show a message
     * @param message The message the implementer should show to the user.
     */
    void showMessage(String message);

    /**
     * Returns whether the component implementer should handle the web service failure.
     * @param error The failed web service exception
     * @return Whether the component implementer should handle the web service failure.
     */
    boolean handleFailure(WebServiceFailedException error);

    /**
     * Sets whether the host should show that it is loading.
     * @param visible If the loading state should be shown
     */
    void setLoading(boolean visible);

    /**
     * Handles when the service fails and should be displayed by the host instead of the component.
     * @param error The exception containing the error information for the failed web service request.
     */
    public boolean handleServiceFailure(WebServiceFailedException error);

    /**
     * Sets the title from a string resource.
     */
    void setTitleResource(int resourceId);

    /**
     * Sets the title shown for the current component.
     */
    void setComponentTitle(String title);

    /**
     * Removes the component whose fragment has the given id.
     */
    void dismissComponent(int fragmentId);

    /**
     * Expands or collapses the host's header. A host without a collapsing header ignores it.
     */
    default void setHeaderExpanded(boolean expanded) { }

    /**
     * Applies what a component asks of the host's chrome.
     */
    default void applyHostConfiguration(HostConfiguration configuration) {
        setRefreshEnabled(configuration.refreshEnabled);
        setToolbarVisible(configuration.toolbarVisible);
    }

    /**
     * What a component asks of its host: whether pull-to-refresh is on and whether the toolbar shows.
     */
    final class HostConfiguration {
        public final boolean refreshEnabled;
        public final boolean toolbarVisible;

        public HostConfiguration(boolean refreshEnabled, boolean toolbarVisible) {
            this.refreshEnabled = refreshEnabled;
            this.toolbarVisible = toolbarVisible;
        }
    }
}
