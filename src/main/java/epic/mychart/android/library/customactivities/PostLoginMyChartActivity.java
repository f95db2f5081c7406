package epic.mychart.android.library.customactivities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A screen after login and its load cycle: once created it restores its attributes and the object
 * it retained over a configuration change, sets its title, theme and up button, and loads its data
 * unless something was restored. Back (the system's and the up button) goes through
 * handleBackPressed.
 */
public abstract class PostLoginMyChartActivity extends MyChartActivity {
    /** The bar above the content (the action bar's container), once the content is set. */
    protected View appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!handleBackPressed()) {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        if (savedInstanceState != null) {
            restoreAttributes(savedInstanceState);
        }
        boolean restored = handleRetainedObject(getLastCustomNonConfigurationInstance());
        createViews();
        setupTitle();
        appBarLayout = findViewById(androidx.appcompat.R.id.action_bar_container);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            applyTheme(theme);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackNavigationEnabled());
        }
        if (!restored && shouldLoadOnCreate()) {
            loadData();
        }
    }

    /** Builds the views between the restore and the title (TitledMyChartActivity's setupViews). */
    void createViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldRefreshOnResume()) {
            refreshContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveAttributes(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return getRetainedObject();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return handleBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    protected void loadData() {
    }

    protected void refreshContent() {
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    protected boolean shouldRefreshOnResume() {
        return false;
    }

    protected void setupTitle() {
    }

    protected void restoreAttributes(Bundle attributes) {
    }

    protected void saveAttributes(Bundle attributes) {
    }

    /** What to keep over a configuration change; handleRetainedObject gets it back. */
    protected Object getRetainedObject() {
        return null;
    }

    /** True when the retained object restored the content, so nothing is loaded. */
    protected boolean handleRetainedObject(Object retained) {
        return false;
    }

    protected boolean isBackNavigationEnabled() {
        return true;
    }

    /** Colours the bar and the status bar as the organization's theme says. */
    protected void applyTheme(IPETheme theme) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR)));
        }
        getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR));
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * True when the press was handled. By default a fragment on the back stack is popped, else the
     * screen finishes.
     */
    public boolean handleBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }

    /** Signs the user out (the app goes back to its start) and closes this screen. */
    protected void logout() {
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (application != null) {
            application.signOut(this);
        }
        finish();
    }
}
