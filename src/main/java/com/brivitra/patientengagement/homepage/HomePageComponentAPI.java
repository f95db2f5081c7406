package com.brivitra.patientengagement.homepage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingView;

import java.util.ArrayList;

/**
 * The home component: the portal's home page (the "home" feature) for the signed-in user, in
 * MyChartWebViewFragment, and the native home page, the home feed, in the views made here.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {
    @Override
    public String getHomeUrl(PatientContext patientContext, Context context) {
        // patientContext and context do not affect the result; it is always the home feature's
        // deep link.
        return "epichttp://" + DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString();
    }

    /** Null when nobody is signed in. */
    @Override
    public MyChartWebViewFragment createHomeWebFragment(UserContext userContext, PatientContext patientContext, Context context) {
        // Nobody is signed in, so there is no page to load.
        if (userContext == null) {
            return null;
        }
        // The home page needs no extra parameters.
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(), new ArrayList<>());
        // HomeWebViewManager keeps the page open when it reaches the portal's home. The fragment
        // shows no button.
        return MyChartWebViewFragment.createWebFragment(args, new HomeWebViewManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
    }

    /**
     * The home page is the portal's home itself, which the client's rule closes as the end of a
     * feature's page: reaching it keeps the page. Error pages and failed loads still close it.
     */
    public static class HomeWebViewManager extends MyChartWebViewFragmentManager {
        @Override
        public void showCommunityError(MyChartWebViewFragment fragment) {
            // With no web view there is no URL, and the error path below runs.
            String url = fragment.getWebView() != null ? fragment.getWebView().getUrl() : null;
            // The page is kept only when the last path segment is "home" in any case. A path
            // ending in /Home is kept; one ending in /Home/Error closes.
            if (url == null || !"home".equalsIgnoreCase(Uri.parse(url).getLastPathSegment())) {
                super.showCommunityError(fragment);
            }
        }
    }

    /** Every signed-in user has a home page. */
    @Override
    public ComponentAccessResult getHomeAccess(UserContext userContext) {
        // A context without a user counts as not signed in.
        return userContext == null || userContext.getUser() == null ? ComponentAccessResult.NOT_AUTHENTICATED : ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Visibility follows the same rule as access.
     */
    @Override
    public ComponentAccessResult getHomeVisibility(UserContext userContext) {
        return getHomeAccess(userContext);
    }

    /**
     * User access also follows that rule.
     */
    @Override
    public ComponentAccessResult getUserHomeAccess(UserContext userContext) {
        return getHomeAccess(userContext);
    }

    /** The native home page: the home feed, with the fragment's lifetime. */
    @Override
    public View createHomeView(Context context, Fragment fragment, UserContext userContext) {
        // The fragment is the owner, so the feed's model and its updates follow the fragment.
        return new HomeFeedView(context, fragment, userContext);
    }

    @Override
    public View createHomeViewForActivity(Context context, FragmentActivity activity, UserContext userContext) {
        // Here the feed's model lives as long as the activity.
        return new HomeFeedView(context, activity, userContext);
    }

    /** Puts the patient's items first in a view made by createHomeView. */
    @Override
    public void bindHomeView(View rootView, UserContext userContext, IPEPerson patient) {
        ((HomeFeedView) rootView).bind(userContext, patient);
    }

    @Override
    public boolean shouldShowHome(Context context, UserContext userContext) {
        // Shown exactly when access is allowed, so this only needs a signed-in user.
        return getHomeAccess(userContext) == ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void showHome(Context context) {
        // Every time the page is shown, its data is reloaded.
        refreshHome(context);
    }

    /** Nothing of the home page changes while it is hidden. */
    @Override
    public void dismissHome(Context context) {
    }

    /** The home page's data: the alerts and the home feed. */
    @Override
    public void refreshHome(Context context) {
        // Without the MyChartRef component, nothing is refreshed.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRef != null) {
            myChartRef.refreshAlertsAndHomePageFeed(context);
        }
    }

    /**
     * The onboarding screen (also by default: there is no splash screen) unless the organization
     * suppresses it, hosted by the activity in front, whose home page it covers until it is done.
     */
    @Override
    public Fragment createOverlayFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson patient) {
        IApplicationComponentAPI app = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The front activity hosts the overlay and must be an IComponentHost.
        Activity host = app != null ? app.getCurrentActivity() : null;
        // The user check comes first because the suppression test reads the user's organization.
        // Any other overlay type gives no overlay.
        if (userContext == null || !(host instanceof IComponentHost)
                || (overlayType != HomepageOverlayType.ONBOARDING_SCREEN && overlayType != HomepageOverlayType.USE_DEFAULT_LOGIC)
                || userContext.getOrganization().shouldSuppressHomepageOnboarding(host)) {
            return null;
        }
        HomePageOnboardingView overlay = new HomePageOnboardingView();
        // The overlay removes itself when done, whatever the outcome. It must already be added to
        // a fragment manager by then.
        overlay.initialize(userContext, complete -> overlay.getParentFragmentManager().beginTransaction().remove(overlay).commit(), (IComponentHost) host);
        return overlay;
    }
}
