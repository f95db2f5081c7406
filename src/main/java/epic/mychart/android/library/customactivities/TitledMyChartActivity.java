package epic.mychart.android.library.customactivities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionState;

/**
 * A screen after login with its own layout and title: initializeActivity runs first, then the
 * layout is set, and setupViews builds the views once the attributes and retained object are back.
 * It closes when the session data it requires is gone, and offers logout, asking first where the
 * screen says so.
 */
public abstract class TitledMyChartActivity extends PostLoginMyChartActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requiresServerData() && SessionState.getWebServer() == null || requiresPatientData() && SessionState.getAuthenticateResponse() == null) {
            finish();
            return;
        }
        initializeActivity(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    @Override
    void createViews() {
        setupViews();
    }

    protected abstract int getLayoutResourceId();

    protected void initializeActivity(Bundle savedInstanceState) {
    }

    protected void setupViews() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.wp_titledmychartactivity_logout, Menu.NONE, R.string.wp_titledmychartactivity_logout);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.wp_titledmychartactivity_logout) {
            return super.onOptionsItemSelected(item);
        }
        if (promptsBeforeLogout() && !canLogoutWithoutPrompt()) {
            onLogoutItemSelected(item);
        } else {
            logout();
        }
        return true;
    }

    /** Whether the screen closes without the signed-in organization's server. */
    protected boolean requiresServerData() {
        return true;
    }

    /** Whether the screen closes without the signed-in user's patient data. */
    protected boolean requiresPatientData() {
        return true;
    }

    /** Whether the layout brings its own toolbar instead of the action bar's up button. */
    protected boolean usesCustomToolbar() {
        return false;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return !usesCustomToolbar();
    }

    protected boolean canLogoutWithoutPrompt() {
        return true;
    }

    protected boolean promptsBeforeLogout() {
        return false;
    }

    /** Logout when the screen prompts first: asks, and logs out on the user's word. */
    protected void onLogoutItemSelected(MenuItem item) {
        logout();
    }
}
