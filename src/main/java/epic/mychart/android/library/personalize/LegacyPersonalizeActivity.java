/*
 * Hosts the personalize fragment full screen and reports which patients were changed back to the
 * launching screen. initializeActivity finds the fragment left by an earlier instance through its
 * tag, or creates a new one, and setupViews then attaches it under that same tag, so setupViews
 * relies on initializeActivity having run first. Logout and back navigation ask the fragment
 * whether it has unsaved changes or allows leaving. Each onPatientsChanged call adds to a set of
 * patient entries that lives as long as the activity and replaces the activity result with the
 * whole set.
 */
package epic.mychart.android.library.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A full screen activity hosting the personalize fragment.
 */

public class LegacyPersonalizeActivity extends TitledMyChartActivity implements PersonalizeFragment.PersonalizeListener {

    /**
     * Gathers the entries from every onPatientsChanged call, so the result always lists all
     * patients changed while this activity lives, not just the latest batch. The session's patient
     * access count is only the starting capacity.
     */
    private HashSet changedPtNdxs = new HashSet(SessionState.getPatientAccessCount());
    private PersonalizeFragment personalizeFragment;

    @Override
    protected void initializeActivity(Bundle savedInstanceState) {
        super.initializeActivity(savedInstanceState);

        // After recreation the fragment manager may still hold the fragment under the tag used in
        // setupViews. Reusing it keeps its state and avoids attaching a second copy.
        if (personalizeFragment == null) {
            personalizeFragment = (PersonalizeFragment) getSupportFragmentManager().findFragmentByTag(".springboard.WPPersonalizeActivity#_personalizeFragment");
        }
        if (personalizeFragment == null) {
            personalizeFragment = PersonalizeFragment.newInstance();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void refreshContent() {

    }

    @Override
    protected void saveAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected Object getRetainedObject() {
        return null;
    }

    @Override
    protected boolean handleRetainedObject(Object result) {
        return false;
    }

    @Override
    protected void restoreAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void setupTitle() {
        setTitle(getString(R.string.wp_personalize_title));
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // When an existing fragment was found by tag it is already attached, so it is only added
        // when it is new.
        if (!personalizeFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.wp_personalize_root, personalizeFragment, ".springboard.WPPersonalizeActivity#_personalizeFragment");
            ft.commit();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    protected boolean requiresServerData() {
        return false;
    }

    @Override
    protected boolean requiresPatientData() {
        return false;
    }

    @Override
    protected boolean usesCustomToolbar() {
        return false;
    }

    @Override
    protected boolean canLogoutWithoutPrompt() {
        // Without an attached fragment there is no way to check for unsaved edits, so logout must
        // go through the prompt.
        if (personalizeFragment == null || !personalizeFragment.isAdded()) {
            return false;
        }

        return !personalizeFragment.hasUnsavedChanges();
    }

    @Override
    protected boolean promptsBeforeLogout() {
        return true;
    }

    @Override
    protected void onLogoutItemSelected(MenuItem item) {
        // Only the positive button logs out. Going back or dismissing leaves the session and the
        // unsaved edits in place.
        DialogHelper.showConfirmation(this, 0, R.string.wp_personalize_unsaved_updates_message, R.string.wp_titledmychartactivity_logout, R.string.wp_generic_goback,
                new DialogHelper.ConfirmListener() {
        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {}

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            logout();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {}
                });
    }

    @Override
    public boolean handleBackPressed() {
        if (personalizeFragment == null || !personalizeFragment.isAdded()) {
            return super.handleBackPressed();
        }

        // Returning true marks the back press as handled, so the activity stays open whenever the
        // fragment does not allow leaving.
        if (personalizeFragment.canNavigateBack()) {
            return super.handleBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onPatientsChanged(HashSet pids) {
        // Duplicate entries merge in the set. For example, {1} followed by {1, 2} leaves {1, 2},
        // and the result extra then carries both.
        changedPtNdxs.addAll(pids);

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(changedPtNdxs));
        // setResult is called again on each change, so the intent from the latest call, which
        // holds the full set, is the one returned.
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Creates an intent for launching the LegacyPersonalizeActivity
     *
     * @param activity Context that launches
     * @return Intent for launching the LegacyPersonalizeActivity
     */
    public static Intent createIntent(Context activity) {
        return new Intent(activity, LegacyPersonalizeActivity.class);
    }
}
