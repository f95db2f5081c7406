package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

/**
 * A fragment manager that can be used with a MyChartWebViewFragment to control the hosting work-flows (such as displaying UI or creating a MyChart Now encounter)
 */
public class ContinuingCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * The key is prefixed with the class name so it does not collide with other entries in the
     * shared saved-state bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "ContinuingCareWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    private EncounterContext encounterContext;
    private PETutorialUIModel tutorialModel;

    /**
     * @return A newly constructed ContinuingCareWebViewFragmentManager with the passed in EncounterContext
     */
    public static ContinuingCareWebViewFragmentManager create(EncounterContext encounterContext) {
        ContinuingCareWebViewFragmentManager fragmentManager = new ContinuingCareWebViewFragmentManager();
        fragmentManager.storeEncounterContext(encounterContext);
        return fragmentManager;
    }

    /**
     * Stores encounter context information needed by the fragment.
     * @param encounterContext The new EncounterContext that should be used by the fragment controlled by this manager.
     */
    public void storeEncounterContext(EncounterContext encounterContext) {
        // The context lives in the saved state rather than a field, so it can be read back after
        // the manager is restored.
        getSavedState().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    /**
     * @return false
     */
    @Override
    public boolean isBackAllowed() {
        // Back navigation is never handed to the web page, so the back action always leaves this
        // screen.
        return false;
    }

    /**
     * Loads EncounterContext from the saved state, and attempts to start up the tutorial controller on the fragment.
     * @param fragment The MyChartWebViewFragment this fragment manager is operating on.
     */
    @Override
    public void onPageStarted(MyChartWebViewFragment fragment) {
        super.onPageStarted(fragment);
        // The tutorial loads only when a non-null context was stored; otherwise tutorialModel
        // stays null.
        if (getSavedState().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            if (getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
                encounterContext = getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
                tutorialModel = PETutorialController.loadTutorial(
                        fragment.getContext(), R.raw.continuingcare_tutorial, encounterContext);
            }
        }
    }

    /**
     * Performs ContinuingCare specific hosted workflows, such as launching MyChart Now encounter
     * @param fragment The MyChartWebViewFragment this fragment manager is operating on.
     */
    @Override
    public void onResumeWorkflow(MyChartWebViewFragment fragment) {
        // The context is read fresh from the saved state here, so this method does not depend on
        // onPageStarted having set the field.
        super.onResumeWorkflow(fragment);

        Context context = fragment.getContext();
        EncounterContext encounterContext =
                getSavedState().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Neither workflow below runs without a context, including the notification onboarding.
        if (context == null) {
            // Don't do any work that requires UI if we don't have a context to work with!
            return;
        }

        // Either component may be unregistered, and each one is skipped on null without affecting
        // the other.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            myChartRefComponentAPI.showNotificationsOnboarding(context);
        }

        // Notifications onboarding above does not need the encounter; only opening the MyChart Now
        // encounter does.
        if (encounterContext != null) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowComponentAPI.openMyChartNowEncounter(
                        context, encounterContext, "WB_CONTINUINGCARE");
            }

        }
    }

    /**
     * Hides the tutorial overlay if the page load isn't successful.
     */
    @Override
    public void onLoadError(MyChartWebViewFragment fragment) {
        super.onLoadError(fragment);
        // tutorialModel may still be null here if no encounter context was ever stored.
        PETutorialController.dismissTutorial(tutorialModel);
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        // The field is filled lazily from the saved state in case onPageStarted did not run first.
        super.onPause(fragment);
        Context context = fragment.getContext();
        if (encounterContext == null) {
            encounterContext = getSavedState().getParcelable(
                    KEY_ENCOUNTER_CONTEXT);
        }
        if (context == null) {
            // Don't do any work that requires UI if we don't have a context to work with!
            return;
        }
        // The tutorial is shown only when an encounter context is present, which matches the
        // condition under which onPageStarted loads the model.
        if (encounterContext != null) {
            PETutorialController.showTutorial(tutorialModel, fragment);
        }
    }
}
