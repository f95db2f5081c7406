/*
 * Supplies the default responses to a web view fragment's lifecycle, navigation and error events.
 * Most hooks do nothing or return a fixed value, and the rest forward to fragment methods; the
 * protected ones can be overridden by subclasses. A moworkflow query value of "completeandclose"
 * finishes the workflow through onWorkflowCompleteAndClose. Deep links first check for a crash URL
 * and then for complete-and-close. With the deep-link component available, they are then stripped
 * of moworkflow, may log out, and are opened through that component.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.WebViewCrasher;

public class MyChartWebViewFragmentManager implements IRemoteOrganizationSupport {
    /**
     * Created on first read by getSavedState, so callers never get null.
     */
    private Bundle savedState;

    public void logout(MyChartWebViewFragment fragment) {
        // The workflow is finished before the activity is closed. The activity is only given a
        // result and finished when the fragment is still attached.
        fragment.finishWorkflow();
        IApplicationComponentAPI internalApplicationComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application,
                IApplicationComponentAPI.class);
        if (internalApplicationComponentAPI != null) {
            internalApplicationComponentAPI.openUrl(fragment.getContext(), null, false, false);
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(10001);
            activity.finish();
        }
    }

    public boolean isBackAllowed() {
        return true;
    }

    public boolean canNavigateForward() {
        return true;
    }

    public Bundle getSavedState() {
        if (savedState == null) {
            savedState = new Bundle();
        }

        // The same Bundle is returned on every call until setSavedState replaces it, so callers
        // can write into it directly.
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public boolean shouldOverrideWorkflow(MyChartWebViewFragment fragment, Uri destinationUri, boolean isKnownSiteTypeViaTrustLevel) {
        // Only moworkflow side effects happen here; the result is always false, so the navigation
        // is never overridden on this path.
        handleMoworkflow(fragment,destinationUri);
        return false;
    }

    public void onBackPressed(MyChartWebViewFragment fragment) {

    }

    protected void onFragmentResumed(MyChartWebViewFragment fragment) {
        fragment.resumeWebView();
    }

    protected void onWorkflowCompleteAndClose(MyChartWebViewFragment fragment) {
        fragment.finishWorkflow();
    }

    protected void onNavigationError(MyChartWebViewFragment fragment) {
        fragment.onHomeOrErrorPage();
    }

    private void handleMoworkflow(MyChartWebViewFragment fragment, Uri destinationUri) {
        // Same opaque-URI guard as in isCompleteAndClose.
        if (destinationUri.isOpaque()) {
            return;
        }

        String moworkflow = destinationUri.getQueryParameter("moworkflow");
        // Matching ignores case; a missing or unrecognised value does nothing.
        if ("complete".equalsIgnoreCase(moworkflow)) {
            onWorkflowComplete(fragment);
        } else if ("completeandclose".equalsIgnoreCase(moworkflow)) {
            onWorkflowCompleteAndClose(fragment);
        }
    }

    private void onWorkflowComplete(MyChartWebViewFragment fragment) {

    }

    public void closeFragment(MyChartWebViewFragment fragment) {
            fragment.finishWorkflow();
    }

    public void onResumeWorkflow(MyChartWebViewFragment fragment) {
        // The close option is refreshed before the resume hook runs and resumes the web view.
        fragment.updateCloseOption();
        onFragmentResumed(fragment);
    }

    public void onPageStarted(MyChartWebViewFragment fragment) {

    }

    /**
     * Web pages refresh themselves and keep the toolbar, which holds the close buttons.
     */
    public IComponentHost.HostConfiguration getHostConfiguration() {
        return new IComponentHost.HostConfiguration(false, true);
    }

    public void onViewCreated(MyChartWebViewFragment fragment) {

    }

    public void onLoginTokenRequested(MyChartWebViewFragment fragment) {

    }

    public void onLoadingStarted(MyChartWebViewFragment fragment) {
        fragment.showLoadingView();
    }

    public void onLoadingFinished(MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    /**
     * Whether a page that needs a login gets one; if not, the page is shown as it is.
     */
    public boolean shouldReauthenticate() {
        return true;
    }

    public void onDetach(MyChartWebViewFragment fragment) {

    }

    public void onPageCommitted(MyChartWebViewFragment fragment) {

    }

    public void onPageFinished(MyChartWebViewFragment fragment) {

    }

    public void onTitleReceived(MyChartWebViewFragment fragment, String title) {
        // The chrome client forwards only titles that look like a 4xx/5xx code or "Service
        // Unavailable", so every title arriving here is treated as a navigation error.
        onNavigationError(fragment);
    }

    public void onDismissRequested(MyChartWebViewFragment fragment) {
        // Reached when the page asks to close its window; the fragment's workflow is finished.
        closeFragment(fragment);
    }

    public void openDeepLink(MyChartWebViewFragment fragment, IDeepLink deepLink, PEOrganizationInfo organizationInfo) {
        WebView webView = fragment.getWebView();
        // A crash URL crashes the WebView and nothing else happens for that link.
        if (webView != null && WebViewCrasher.isCrashUrl(deepLink.getUrl())) {
            WebViewCrasher.crash(webView);
            return;
        }
        // Finishing the workflow here does not stop the link from being opened below.
        if (isCompleteAndClose(deepLink)) {
            onWorkflowCompleteAndClose(fragment);
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager,
                IDeepLinkComponentAPI.class);
        if(deepLinkComponentAPI != null) {
            // moworkflow is removed before opening, so the opened link carries no workflow
            // instruction.
            deepLink = deepLink.withUrl(WebUtil.removeQueryParameter(deepLink.getUrl(),"moworkflow"));
            // The check runs on the link's string form, lower-cased. Logging out does not stop the
            // link from being opened after it.
            if (deepLink.toString().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
                logout(fragment);
            }
            // Adds the option to the link's own option collection, changing the link in place.
            deepLink.getOptions().add(DeepLinkOption.SwitchPersonContext);
            deepLink.setOrganizationInfo(organizationInfo);
            deepLinkComponentAPI.openDeepLink(fragment.getContext(), deepLink);
        }
    }

    private boolean isCompleteAndClose(IDeepLink deepLink) {
        Uri uri = Uri.parse(deepLink.getUrl());
        // getQueryParameter throws on opaque URIs such as mailto:, which have no query to read.
        return !uri.isOpaque() && "completeandclose".equalsIgnoreCase(uri.getQueryParameter("moworkflow"));
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    /**
     * The organization-specific message needs both an org id in the intent and every link from
     * patient context to organization. With an empty organization name only the brand name is
     * used; otherwise a generic server error is shown. finishWorkflow runs in every case, even
     * when no toast can be shown.
     */
    public void showCommunityError(MyChartWebViewFragment fragment) {
        Context context = fragment.getContext();
        Activity activity = fragment.getActivity();

        if (context != null && activity != null) {
            final String errorMessage;
            boolean canShowOrganizationName = fragment.getOrganizationInfo() != null
                    && fragment.getPatientContext() != null
                    && fragment.getPatientContext().getPatient() != null
                    && fragment.getPatientContext().getPatient().getOrganization() != null;
            if (fragment.hasOrgIdInIntent() && canShowOrganizationName) {
                String organizationName = fragment.getOrganizationInfo().getOrganizationName();
                String brandName = fragment.getPatientContext().getPatient().getOrganization().getMyChartBrandName();

                if (StringUtils.isNullOrEmpty(organizationName)){
                    errorMessage = context.getString(R.string.wp_community_deeplink_error_message_no_org_name, brandName);
                } else {
                    errorMessage = context.getString(R.string.wp_community_deeplink_error_message, brandName, organizationName);
                }
                // Toasts go through runOnUiThread, so this method can be called from any thread.
                activity.runOnUiThread(() -> {
                    showToast(context, errorMessage);
                });
            } else {
                activity.runOnUiThread(() -> showServerErrorToast(context));
            }
        }
        fragment.finishWorkflow();
    }

    public void onLoadError(MyChartWebViewFragment fragment) {

    }

    public void onPause(MyChartWebViewFragment fragment) {

    }

    public void onUrlChanged(MyChartWebViewFragment fragment, String url) {

    }

    public void runAsyncAction(MyChartWebViewFragment fragment, MyChartWebViewFragment.OnAsyncActionCompleteListener listener) {
        // Completes at once, on the calling thread, with a null result.
        listener.onActionComplete(null);
    }

    private static void showToast(Context context, String errorMessage) {
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }

    private static void showServerErrorToast(Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }
}
