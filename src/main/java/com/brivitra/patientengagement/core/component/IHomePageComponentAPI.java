package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The home page is offered both as a web fragment and as a native view bound to a user context.
 */
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * This enum is used by the homepage to select an overlay fragment to show the user on top of the homepage in order to
     * provide a nice transition form the login experience to the homepage experience.
     */
    enum HomepageOverlayType {
        NONE(0),
        /**
         * This value lets the component choose the overlay itself, either a splash screen or an
         * onboarding screen.
         */
        USE_DEFAULT_LOGIC(1),               // Allow the homepage component to use its logic and either create a SplashScreen or OnboardingScreen overlay in its createOverlayFragment method
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        /**
         * Ids are fixed integers, so stored values survive any change to the order of the
         * constants.
         */
        private int _id;

        /**
         * Creates a HomepageOverlayType enum value with the provided id
         * @param value the id of the enum.
         */
        HomepageOverlayType(int value) {
            _id = value;
        }

        /**
         * Returns the enum value that corresponds to the provided id number.
         * @param id the id of the desired HomepageOverlayType.
         * @return the HomepageOverlayType corresponding to the provided id number.
         */
        public static HomepageOverlayType fromId(final int id) {
            // An unknown id, for example 7, falls back to NONE, so no overlay is shown instead of
            // an error.
            for (HomepageOverlayType type : HomepageOverlayType.values()) {
                if (type.getId() == id) { return type; }
            }
            return HomepageOverlayType.NONE;
        }

        /**
         * @return the id of the enum
         */
        public int getId() {
            return _id;
        }
    }

    /**
     * Retrieve the url to which the home page content is navigated to.
     * @return url to the home page.
     */
    String getHomeUrl(final PatientContext patientContext, final Context context);

    /**
     * Retrieve the Fragment to which the home page content is embedded.
     */
    MyChartWebViewFragment createHomeWebFragment(final UserContext userContext, final PatientContext patientContext, final Context context);

    /**
     * Retrieve access result for home page component based on user context.
     * @return access result
     */
    ComponentAccessResult getHomeAccess(final UserContext userContext);

    /**
     * Retrieve Visibility result for home page component based on user context.
     */
    ComponentAccessResult getHomeVisibility(final UserContext userContext);

    /**
     * Retrieve access result for home page component for the user who has access to the active patient.
     * @return access result
     */
    ComponentAccessResult getUserHomeAccess(UserContext userContext);

    /**
     * Creates the view for the home page using the current user context.
     * @return the view for the home page.
     */
    View createHomeView(final Context context, final Fragment fragment, final UserContext userContext);

    /**
     * Creates the view for the home page using the current user context.
     * @return the view for the home page.
     */
    View createHomeViewForActivity(final Context context, final FragmentActivity activity, final UserContext userContext);

    /**
     * Binds the root view to the context.
     * @param rootView The root view to apply binding for.
     * @param userContext The user context associated to the button stack.
     * @param patient The selected patient for the button stack.
     */
    void bindHomeView(View rootView, UserContext userContext, IPEPerson patient);

    /**
     * Allows the implementer of this component to indicate whether or not it should be shown.
     * @return True if the component should be shown, false otherwise.
     */
    boolean shouldShowHome(final Context context, final UserContext userContext);

    /**
     * Handles refreshing the UI when the home page button stack is to be shown.
     */
    void showHome(final Context context);

    /**
     * Handles refreshing the UI when the home page button stack is to be hidden.
     */
    void dismissHome(final Context context);

    /**
     * Refreshes the UI of the home page.
     */
    void refreshHome(final Context context);

    /**
     * Creates a Fragment that will placed on top of the homepage in order to indicate that something is happening. This will usually be a splash screen
     * or onboarding screen.
     * @param userContext the UserContext for the current session
     * @param overlayType indicates what type of overlay the caller thinks would provide the best transition from the login experience to the homepage.
     *                    The homepage component implementer may return a Fragment that best matches the overlayType (which may be different to overlayType
     *                    if the implementer wants to show a transition that is different to the provided overlayType and/or does not currently support the
     *                    provided overlayType)
     * @param patient the active patient or null if there is no active patient
     * @return A Fragment to show on the top of the homepage, or null if there should not be an overlay.
     */
    Fragment createOverlayFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson patient);
}
