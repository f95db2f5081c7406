/*
 * Hosts a fragment-based appointment arrival workflow inside a logged-in activity and acts as the
 * component host for its fragments. On first create it reads the launching intent through the
 * subclass, inflates the frame layout, tints the header from the organization theme and places the
 * subclass's initial fragment without a back stack entry. Fragments then move the flow with
 * pushFragment, which either stacks a step, clears the stack and replaces the step, or shows a
 * dialog. Back presses pop stacked steps, and once the stack is empty the subclass's onNoMoreSteps
 * hook runs before the parent handles the press.
 */
package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/** Abstract class for Appointment Arrival Life Cycle activities */
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {
    @Override
    protected void loadData() {

    }

    @Override
    protected boolean handleRetainedObject(Object o) {
        return false;
    }

    @Override
    protected void restoreAttributes(Bundle bundle) {

    }

    @Override
    protected void saveAttributes(Bundle bundle) {

    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    protected void setupTitle() {

    }

    @Override
    protected void applyTheme(IPETheme theme) {

    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected Object getRetainedObject() {
        return null;
    }

    @Override
    public boolean handleFailure(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException webServiceFailedException) {
        return false;
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void showMessage(String message) {
        // Without a support action bar the message is dropped; otherwise the bar switches to a
        // plain text title and hides the home icon and any custom view that could cover it.
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(false);

        // Set the title last.
        setTitle(message);
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>[] extrasPairs) {
        // Shared-element pairs are ignored; navigation goes straight through pushFragment.
        pushFragment(fragment, navigationType);
    }

    @Override
    public void pushFragment(Fragment frag, NavigationType navigationType) {
        // DRILLDOWN keeps the current step reachable by back. REPLACEMENT pops every back stack
        // entry and then replaces the step without recording it, so the next back press finds an
        // empty stack and calls onNoMoreSteps. ALERT shows only DialogFragment instances, and any
        // other fragment or navigation type is ignored.
        switch (navigationType) {
            case DRILLDOWN:
                this.addFragment(frag, true);
                break;
            case REPLACEMENT:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                this.addFragment(frag, false);
                break;
            case ALERT:
                if (frag instanceof androidx.fragment.app.DialogFragment) {
                    ((androidx.fragment.app.DialogFragment)frag).show(getSupportFragmentManager(), "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setToolbarVisible(boolean isVisible) {
        // appBarLayout comes from the parent activity; when it is null the call does nothing, and
        // GONE removes the bar from layout instead of leaving blank space.
        if (appBarLayout != null) {
            if (isVisible) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitleResource(int titleId) {
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    /** The step before shows again, or with none the workflow ends (without counting as a back press). */
    @Override
    public void dismissComponent(int fragmentId) {
        // Calls the parent implementation directly, skipping this class's handleBackPressed, so
        // onNoMoreSteps does not run even when the stack is empty.
        super.handleBackPressed();
    }

    @Override
    public boolean isNavigationLocked() {
        return false;
    }

    /**
     * Implement to create the initial Fragment of the activity.
     * @return the initial Fragment
     */
    public abstract Fragment getInitialFragment();

    /**
     * Implement to get necessary data from the activity intent.
     * @param intent, the intent which started the activity
     */
    public abstract void readIntentExtras(Intent intent);

    /**
     * Implement return with the active user context.
     * @return the active user context
     */
    public abstract UserContext getUserContext();

    /**
     * Called when back is pressed and the fragment stack has no more entries.
     */
    public abstract void onNoMoreSteps();

    /**
     * Adds a fragment to the fragment manager
     *
     * @param fragment     Fragment to show; nothing happens if null.
     * @param isDrillDown whether the transaction is added to the back stack
     */
    private void addFragment(Fragment fragment, boolean isDrillDown) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // A fragment that is already added leaves the transaction empty, and an empty transaction
        // is not committed. Both branches replace whatever is in wp_fragment_frame; only a
        // drill-down records the change for back navigation.
        if (!fragment.isAdded()) {
            if (isDrillDown) {
                ft.replace(R.id.wp_fragment_frame, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
            } else {
                ft.replace(R.id.wp_fragment_frame, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
        }

        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    public boolean handleBackPressed() {
        // The count is read before the parent handles the press. With only the initial step
        // showing the count is zero, so the subclass is told the workflow is ending; after one
        // drill-down it is one and onNoMoreSteps is not called.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onNoMoreSteps();
        }

        return super.handleBackPressed();
    }

    private void applyBrandedColors(IPETheme theme) {
        int headerColor = getResources().getColor(R.color.wp_Black);
        // Mixes the branded header color 80% with the wp_Black color 20% per channel; for example
        // a channel of 200 blended with 100 gives 200*0.8 + 100*0.2 = 180. The same color fills
        // the status bar and the action bar.
        int headerSolidColor = ColorUtils.blendARGB(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), headerColor, 0.20f);
        getWindow().setStatusBarColor(headerSolidColor);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(headerSolidColor));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the activity stops here, before any content view or fragment is set.
        if (intent == null) {
            return;
        }
        // Extras are read first because subclasses build their user context and initial fragment
        // from them.
        readIntentExtras(intent);
        setContentView(R.layout.wp_apt_arrival_setup_activity);
        if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
            applyBrandedColors(getUserContext().getOrganization().getTheme());
        }

        // After recreation the fragment manager restores the existing steps, so adding the initial
        // fragment again would stack a duplicate.
        if(savedInstanceState != null) {
            // recreated from saved state
            return;
        }

        addFragment(getInitialFragment(), false);
    }
}
