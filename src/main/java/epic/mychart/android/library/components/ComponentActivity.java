/*
 * Hosts one fragment, rebuilt from a class name and argument bundle in its intent, and acts as
 * that fragment's IComponentHost. The static factories turn a fragment, or a signed-in portal
 * feature page, into such an intent. On first creation the fragment becomes the root of the
 * container, any deep link in the intent is opened, and the requested home overlay is kept for
 * onResume to add once. Later fragments come through pushFragment, and back is offered to the
 * current fragment before dismissComponent pops the stack or finishes.
 */
package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one component fragment, carried in the intent as its class name and arguments. Fragments
 * the component pushes replace it, on the back stack unless they replace the workflow.
 */
public class ComponentActivity extends AppCompatActivity implements IComponentHost {
    /**
     * createIntent writes these two extras and createFragment reads them back, so both must use
     * the same keys.
     */
    private static final String EXTRA_FRAGMENT_CLASS = "ComponentActivity.EXTRA_FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_ARGS = "ComponentActivity.EXTRA_FRAGMENT_ARGS";
    /** The home component's overlay to show over the first fragment, by HomepageOverlayType id. */
    public static final String EXTRA_OVERLAY_TYPE = "ComponentActivity.EXTRA_OVERLAY_TYPE";

    /**
     * Set from the intent only on first creation and reset to NONE after every onResume, so the
     * overlay is added at most once.
     */
    private HomepageOverlayType overlayType = HomepageOverlayType.NONE;

    /**
     * Only the class name and arguments travel, not the instance, so the fragment must be
     * creatable by the fragment factory (normally through a public no-argument constructor).
     */
    public static Intent createIntent(Context context, Fragment fragment) {
        return new Intent(context, ComponentActivity.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName())
                .putExtra(EXTRA_FRAGMENT_ARGS, fragment.getArguments());
    }

    /**
     * A feature's portal page for the signed-in user and the given patient (else the current one);
     * null when nobody is signed in. Parameters without a value are left out.
     */
    public static MyChartWebViewFragment createWebFragment(PatientContext patientContext, String feature, String title,
            MyChartWebViewFragmentManager manager, MyChartWebViewFragment.ButtonStyle buttonStyle, Parameter... parameters) {
        // Without the application API or a user context there is nobody to load the page for, so
        // null is returned and callers must check for it.
        IApplicationComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = api != null ? api.getUserContext() : null;
        if (userContext == null) {
            return null;
        }
        // Parameters with a null value are dropped: given a=1 and b=null, only a reaches the page.
        List<Parameter> list = new ArrayList<>();
        for (Parameter parameter : parameters) {
            if (parameter.getValue() != null) {
                list.add(parameter);
            }
        }
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext != null ? patientContext : api.getPatientContext(), feature, list);
        return MyChartWebViewFragment.createWebFragment(args, manager, title, buttonStyle);
    }

    /**
     * A feature's portal page in this host, closed by its close button; null when nobody is signed in.
     */
    public static Intent createWebIntent(Context context, String feature, String title, Parameter... parameters) {
        // No manager is passed, and the close button style is used; a null fragment (nobody signed
        // in) gives a null intent.
        Fragment fragment = createWebFragment(null, feature, title, null, MyChartWebViewFragment.ButtonStyle.CLOSE, parameters);
        return fragment == null ? null : createIntent(context, fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_component_activity);
        // After a recreation the fragment manager restores the fragments itself, so pushing again
        // here would add a second copy and would reopen the deep link.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            // An intent without a fragment class leaves nothing to host, so the activity closes at
            // once.
            if (fragment == null) {
                finish();
                return;
            }
            // REPLACEMENT keeps this first fragment off the back stack, so back on it reaches
            // dismissComponent with an empty stack and finishes the activity.
            pushFragment(fragment, NavigationType.REPLACEMENT);
            // A missing extra reads as id 0; the value is used only by onResume.
            overlayType = HomepageOverlayType.fromId(getIntent().getIntExtra(EXTRA_OVERLAY_TYPE, 0));
            // The main screen opens the deep link it was started with (the one waiting for login).
            IDeepLink deepLink = (IDeepLink) getIntent().getSerializableExtra(MyChartManager.EXTRA_DEEP_LINK);
            // The deep link is opened only when both the link and the deep link API are present;
            // otherwise it is silently skipped.
            IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLink != null && deepLinks != null) {
                deepLinks.openDeepLink(this, deepLink);
            }
        }
        // Registered on every creation, because the callback is tied to this instance. A fragment
        // whose consumeBackPress returns true handles back itself; otherwise the stack is popped
        // or the activity finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.wp_component_container);
                if (!(current instanceof IComponentFragment && ((IComponentFragment) current).consumeBackPress())) {
                    dismissComponent(current != null ? current.getId() : 0);
                }
            }
        });
    }

    /**
     * The overlay is asked for once, when this screen is first in front (so it is the overlay's host),
     * and covers the whole screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IHomePageComponentAPI home = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The overlay goes into android.R.id.content, above the whole layout rather than inside
        // the component container, and it is not put on the back stack.
        if (overlayType != HomepageOverlayType.NONE && home != null && app != null) {
            PatientContext patientContext = app.getPatientContext();
            Fragment overlay = home.createOverlayFragment(app.getUserContext(), overlayType, patientContext != null ? patientContext.getPatient() : null);
            if (overlay != null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay).commit();
            }
        }
        // Cleared whether or not an overlay was made, so later resumes add nothing.
        overlayType = HomepageOverlayType.NONE;
    }

    /**
     * The first fragment: the one the intent carries.
     */
    protected Fragment createFragment() {
        // A null result makes onCreate finish the activity.
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (className == null) {
            return null;
        }
        // The fragment is built by reflection from the class name; the argument bundle may be null
        // if the original fragment had no arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        return fragment;
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>[] extrasPairs) {
        pushFragment(fragment, navigationType);
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        // Only a DialogFragment is shown as a dialog; an ALERT with any other fragment falls
        // through and replaces the container like a push.
        if (navigationType == NavigationType.ALERT && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.wp_component_container, fragment);
        // The pop is queued before this commit, so the whole stack is cleared first and the new
        // fragment becomes the root. For example, with two entries both are popped, and back then
        // finishes the activity.
        if (navigationType == NavigationType.REPLACEMENT) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Every type other than REPLACEMENT keeps the previous fragment reachable through
            // back.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleFailure(WebServiceFailedException error) {
        return false;
    }

    @Override
    public void setLoading(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no space.
        findViewById(R.id.wp_component_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException error) {
        return false;
    }

    @Override
    public void setTitleResource(int resourceId) {
        setTitle(resourceId);
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    /**
     * Goes back to the fragment before, or closes the host when the component was the first one.
     */
    @Override
    public void dismissComponent(int fragmentId) {
        // The choice rests only on the back stack count, not on fragmentId: with any entries the
        // top one is popped; with none, the component was the root, so RESULT_OK is set and the
        // activity finishes.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
