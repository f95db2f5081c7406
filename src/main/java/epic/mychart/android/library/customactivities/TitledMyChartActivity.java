package epic.mychart.android.library.customactivities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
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
        if (shouldShowContentOnRestore()) {
            onLoadComplete();
        }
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

    /** Whether the screen's content refreshes (when the screen comes back). */
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return isRefreshEnabled();
    }

    /** Whether what was restored is shown at once, as after a load. */
    protected boolean shouldShowContentOnRestore() {
        return false;
    }

    /** Shows the content once a load has completed. */
    protected void onLoadComplete() {
    }

    /** Tells the user the request failed; with closeOnDismiss the screen closes after. */
    protected void handleError(ErrorInfo errorInfo, boolean closeOnDismiss) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.wp_generic_servererror)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .setOnDismissListener(dialog -> {
                    if (closeOnDismiss) finish();
                })
                .show();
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
