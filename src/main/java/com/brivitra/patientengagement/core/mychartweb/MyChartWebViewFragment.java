/*
 * Shows portal pages in a WebView inside a component host. It runs in one of two modes: with web
 * args, which start a web session and request a login token, or with direct-URL args, which carry
 * a URL, allowed URLs and a host. onCreate restores saved state, reads the arguments and query
 * parameters, and rebuilds the manager. onCreateView wires the WebView clients and starts the
 * session or loads the URL. Every URL that arrives, from a token response or the arguments, passes
 * through navigateToUrl, which sorts it into an in-session load, a PDF, an external app, the
 * browser, a deep link or an error. Back, close and finish-later ask the page through the
 * JavaScript bridge before finishWorkflow dismisses the component, and onDetach saves the session
 * or clears cookies.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.WebViewGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

public class MyChartWebViewFragment extends Fragment implements IComponentFragment, MyChartWebViewClient.Client, MyChartJavascriptInterface.Listener, ExternalJumpDialogFragment.Listener, FileUtil.FileChooserTypeSelectionListener, WebActivityListener, IRemoteOrganizationSupport
{
    /**
     * Generic-link prefixes: when the link argument starts with any of these, readArguments turns
     * off the alert and home feed refresh. Only the link is lowercased before matching, so these
     * entries must stay lowercase to match at all.
     */
    private static final String[] epicHttpPrefixes = {
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details",
            "epichttp://growthcharts"
    };

    /**
     * Only the URL is lowercased, so a URL in mixed case still matches a lowercase prefix, but a
     * prefix with capitals can never match.
     */
    private static boolean urlPrefixMatches(String url, String prefix) {
        return StringUtils.isPrefixOf(prefix,url.toLowerCase());
    }

    /**
     * The button style is stored as an int in the arguments and decides which menu item
     * onCreateOptionsMenu inflates, and whether that item starts hidden.
     */
    public enum ButtonStyle{
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        /**
         * This is the number putArguments writes to the bundle, and fromValue must map it back, so
         * the constructor values and the switch below have to stay in step.
         */
        private int _value;
        ButtonStyle(int value){
            _value=value;
        }

        /**
         * Any value other than 1 or 2 gives NONE.
         */
        static ButtonStyle getStyleFromValue(int value){
            return fromValue(value);
        }

        /**
         * A round trip through the bundle depends on this switch: FINISH_LATER is stored as 2 and
         * read back here as FINISH_LATER.
         */
        private static ButtonStyle fromValue(int value) {
            switch (value) {
                case 1:
                    return CLOSE;
                case 2:
                    return FINISH_LATER;
            }
            return NONE;
        }

        public int getValue(){
            return _value;
        }
    }

    /**
     * Callback for manager.runAsyncAction, syncWebViewUrl and runJavascript. In runJavascript, arg
     * is the string the script evaluated to; the other callers in this class pass null.
     */
    public interface OnAsyncActionCompleteListener<T>{
        void onActionComplete(Object arg);
    }

    /**
     * Keys for the argument bundle; KEY_WEBVIEW_ARGS, KEY_HIDE_BUTTON and KEY_CLOSE_ON_RESUME are
     * also written to saved instance state by onSaveInstanceState.
     */
    private static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    private static final String KEY_DIRECTURL_ARGS = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
    private static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    private static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    private static final String KEY_CLOSE_ON_RESUME = "KEY_CLOSE_ON_RESUME";
    private static final String KEY_TITLE="MyChartWebViewFragment.KEY_TITLE";
    private static final String KEY_GENERIC_LINK = "KEY_GENERIC_LINK";
    private static final String KEY_BUTTON_STYLE="MyChartWebViewFragment.KEY_BUTTON_STYLE";
    private static final String KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";
    private static final String KEY_SHOULD_REFRESH_WEBVIEWS = "MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS";
    private static final String KEY_HIDE_BUTTON = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
    /**
     * Becomes true once a page commits visible, and false again when loadUrlInSession starts a
     * load. While it is false, no page has been shown, so leaving for an external app or the
     * browser also dismisses this component rather than leave an empty screen.
     */
    private boolean navigatedAway;
    private MyChartWebArgs webArgs;
    private DirectUrlArgs directUrlArgs;
    private WebView webView;
    private MyChartWebViewClient webViewClient;
    private MyChartWebChromeClient chromeClient;
    private MyChartJavascriptInterface javascriptInterface;
    private boolean closeOnResume;
    /**
     * The manager gets the loading and lifecycle callbacks and can take over navigation.
     * readArguments rebuilds it from the stored class, so any state it needs after recreation must
     * go into its saved-state bundle.
     */
    MyChartWebViewFragmentManager manager;
    private View loadingView;
    private WebSessionManager.IWebSessionEventListener sessionListener;
    private MenuItem optionsMenuItem;
    private boolean hideButton;
    /**
     * Set by finishWorkflow. Once set, onHomeOrErrorPage no longer shows the error and the print
     * menu item does nothing.
     */
    private boolean finishing;
    /** The window's tree observer the scroll listener was added to, and the listener, for onDestroy to remove. */
    private ViewTreeObserver scrollObserver;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private boolean shouldRefreshAlerts;
    private boolean shouldRefreshWebViews;
    private LinearLayout orgInfoView;
    private ImageView orgIconView;
    private TextView orgNameView;
    /**
     * Placeholder organization so that getOrganizationInfo() is not null before the arguments are
     * read. readArguments replaces it.
     */
    private PEOrganizationInfo organizationInfo =new PEOrganizationInfo("","","",0,false);
    private boolean printOptionEnabled;
    private String currentUrl;
    /**
     * onDetach saves currentUrl with the session only when this is true; if a load was still in
     * progress, the session is saved without context or URL.
     */
    private boolean pageLoadFinished;
    /**
     * Set after startWebSession receives a URL. While it is set, a login redirect requests a fresh
     * token instead of showing the error. It is cleared when a page commits or finishes, and at
     * the start of every token request.
     */
    private boolean pendingReload;
    private final WebViewReloadBroadcastReceiver reloadReceiver = new WebViewReloadBroadcastReceiver();
    /**
     * Mirrors whether the web view client reported a blob download in progress when blob HTML
     * loaded; read through isRefreshPending.
     */
    private boolean refreshPending = false;
    /**
     * Never set, so onDetach always saves the session when one is active.
     */
    private boolean suppressSessionSave = false;
    /**
     * Query parameters from the activity intent, by name. The first value seen for a name wins,
     * and updateOrgInfoFromParams reads the remote organization from here.
     */
    private Map queryParams = new HashMap<>();

    /**
     * Used by the offline dialog in startWebSession: both the OK button and any dismissal close
     * the component, because no page can be shown without a network.
     */
    private void closeHostOnClick(DialogInterface dialog, int which) {
        if(getHostComponent() != null) getHostComponent().dismissComponent(getId());
    }

    private void closeHostOnDismiss(DialogInterface dialog) {
        if(getHostComponent() != null) getHostComponent().dismissComponent(getId());
    }

    /**
     * Called from onCreate after readArguments, so the manager already exists when
     * applyQueryParameters asks whether remote organizations are supported. An intent with no
     * parameter list leaves queryParams empty.
     */
    private void registerReloadReceiver(@NonNull FragmentActivity activity) {
        BroadcastManager.registerReceiver(activity, reloadReceiver, WebViewReloadBroadcastReceiver.getIntentFilter());
        Optional.ofNullable(activity.getIntent())
                .map(MyChartWebViewFragment::getQueryParameters)
                .ifPresent(this::applyQueryParameters);
    }

    /**
     * Paired with registerReloadReceiver and called from onDetach while a context is still
     * available.
     */
    private void unregisterReloadReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, reloadReceiver);
    }

    /**
     * These static helpers give the anonymous callbacks in this class and the three
     * open-in-browser listeners access to private fields and methods.
     */
    static boolean isCloseOnResume(MyChartWebViewFragment fragment) {
        return fragment.closeOnResume;
    }

    /**
     * Last step of finish-later: a page that can finish later runs its own finish-later flow
     * through the bridge, and any other page simply closes.
     */
    private void onPageStateChecked(Boolean canFinishLater) {
        if(canFinishLater) javascriptInterface.finishLater();
        else finishWorkflow();
    }

    static boolean isNavigatedAway(MyChartWebViewFragment fragment) {
        return fragment.navigatedAway;
    }

    static boolean isHideButton(MyChartWebViewFragment fragment) {
        return fragment.hideButton;
    }

    /**
     * First step of finish-later: unsaved changes make the page ask to discard them; otherwise the
     * page is asked whether it can finish later.
     */
    private void onCloseCheckResult(Boolean hasUnsavedChanges) {
        if(hasUnsavedChanges) javascriptInterface.confirmDiscardChanges();
        else javascriptInterface.canFinishLater(this::onPageStateChecked);
    }

    static ImageView getOrgIconView(MyChartWebViewFragment fragment) {
        return fragment.orgIconView;
    }

    static void updateOrgInfoFor(MyChartWebViewFragment fragment) {
        fragment.updateOrgInfoView();
    }

    static void setPrintOption(MyChartWebViewFragment fragment, boolean isVisitor) {
        fragment.applyPrintOption(isVisitor);
    }

    static void navigateFromResponse(MyChartWebViewFragment fragment, String url, List allowedUrls, boolean isPost, String postData) {
        fragment.navigateToUrl(url, allowedUrls, isPost, postData);
    }

    static void setOrganizationInfo(MyChartWebViewFragment fragment, PEOrganizationInfo organizationInfo) {
        fragment.organizationInfo = organizationInfo;
    }

    static PEOrganizationInfo getOrganizationInfo(MyChartWebViewFragment fragment) {
        return fragment.organizationInfo;
    }

    /**
     * The manager's class and saved state are stored, not the instance, so readArguments can build
     * a manager of the same type after the fragment is recreated. The factories also assign the
     * instance directly for the fragment's first life.
     */
    private static Bundle putArguments(@NonNull Bundle bundle, @NonNull MyChartWebViewFragmentManager manager, String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomePageFeed, boolean shouldRefreshWebViews)
    {
        bundle.putSerializable(KEY_MANAGER_CLASS,manager.getClass());
        bundle.putBundle(KEY_MANAGER_ARGS,manager.getSavedState());
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_BUTTON_STYLE,buttonStyle.getValue());
        bundle.putBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlertsAndHomePageFeed);
        bundle.putBoolean(KEY_SHOULD_REFRESH_WEBVIEWS, shouldRefreshWebViews);
        return bundle;
    }

    /**
     * An unknown stored value gives NONE, as do missing arguments.
     */
    private ButtonStyle getButtonStyle(){
        return getArguments() == null ? ButtonStyle.NONE:ButtonStyle.getStyleFromValue(getArguments().getInt(KEY_BUTTON_STYLE));
    }

    /**
     * Merge function for queryParams: returning the existing value keeps the first occurrence. For
     * example, names arriving as org id "A" and then "B" leave "A".
     */
    private static String keepFirstValue(String original, String newVal) {
        return original;
    }

    /**
     * Creates a WebViewFragment to display the page specified in the given web args
     * @param args Arguments specifying the initial page to show and login info
     * @param manager Listener for webview state
     * @param title Title to show on the fragment
     * @param buttonStyle Style for close button. Typically one of {@link ButtonStyle}
     * @return A WebViewFragment for the given arguments
     */
    public static MyChartWebViewFragment createWebFragment(@NonNull MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, @NonNull ButtonStyle buttonStyle){
        // Same as createWebFragmentRefreshing with no alert or home feed refresh on finish.
        return createWebFragmentRefreshing(args, manager, title, buttonStyle, false);
    }

    /**
     * Creates a WebViewFragment to display the page specified in the given web args
     * @param args Arguments specifying the initial page to show and login info
     * @param manager Listener for webview state
     * @param title Title to show on the fragment
     * @param buttonStyle Style for close button. Typically one of {@link ButtonStyle}
     * @param shouldRefreshAlertsAndHomePageFeed Whether alerts and the home page feed should be refreshed when the fragment finishes
     * @return A WebViewFragment for the given arguments
     */
    public static MyChartWebViewFragment createWebFragmentRefreshing(@NonNull MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomePageFeed) {
        // Same as createWebFragmentFull with no web view refresh on finish.
        return createWebFragmentFull(args, manager, title, buttonStyle, shouldRefreshAlertsAndHomePageFeed, false);
    }

    /**
     * Web-args mode: the fragment starts a web session in onCreateView. The two refresh flags
     * decide which refreshes finishWorkflow runs.
     */
    public static MyChartWebViewFragment createWebFragmentFull(@NonNull MyChartWebArgs args, MyChartWebViewFragmentManager manager, String title, @NonNull ButtonStyle buttonStyle, boolean shouldRefreshAlertsAndHomePageFeed, boolean shouldRefreshWebViews){
        MyChartWebViewFragment fragment=new MyChartWebViewFragment();

        Bundle bundle =new Bundle();
        bundle.putParcelable(KEY_WEBVIEW_ARGS, args);
        // A null manager is replaced with the default here, because putArguments reads its class
        // and saved state.
        if(manager == null) manager = new MyChartWebViewFragmentManager();
        fragment.setArguments(putArguments(bundle,manager,title,buttonStyle,shouldRefreshAlertsAndHomePageFeed, shouldRefreshWebViews));
        fragment.manager=manager;

        return fragment;
    }
    /**
     * Direct-URL fragment with a close button, the default manager and no title.
     */
    public static MyChartWebViewFragment createForDirectUrl(@NonNull DirectUrlArgs args)
    {
        return createDirectUrlFragment(args, null, null, ButtonStyle.CLOSE);
    }

    /**
     * Direct-URL fragments never refresh alerts, the home feed or other web views when they
     * finish.
     */
    public static MyChartWebViewFragment createDirectUrlFragment(@NonNull DirectUrlArgs args,MyChartWebViewFragmentManager manager,String title, @NonNull ButtonStyle buttonStyle)
    {
        MyChartWebViewFragment fragment=new MyChartWebViewFragment();

        Bundle bundle =new Bundle();
        bundle.putParcelable(KEY_DIRECTURL_ARGS, args);
        if(manager == null) manager = new MyChartWebViewFragmentManager();
        fragment.setArguments(putArguments(bundle,manager,title,buttonStyle,false, false));
        fragment.manager=manager;

        return fragment;
    }

    public PEOrganizationInfo  getOrganizationInfo() {
        return organizationInfo;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * loadingView is null until onCreateView has run, so calls made before then do nothing.
     */
    void hideLoadingView() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    void showLoadingView() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private boolean hasGenericLink(Bundle args)
    {
        if (args == null || !args.containsKey(KEY_GENERIC_LINK)) return false;

        String genericLink = args.getString(KEY_GENERIC_LINK);
        return Arrays.stream(epicHttpPrefixes).anyMatch(x->urlPrefixMatches(genericLink,x));
    }

    /**
     * Reads the Parameter list from the intent's "queryparameters" extra. A missing extra yields
     * null, which the Optional in registerReloadReceiver turns into no action.
     */
    private static ArrayList getQueryParameters(Intent intent) {
        return IntentCompat.getParcelableArrayListExtra(intent, "queryparameters", Parameter.class);
    }

    /**
     * The name comparison here ignores case, while applyQueryParameters compares names exactly. So
     * "H2G_ORG_ID" counts here but is not filtered out there.
     */
    public boolean hasOrgIdInIntent() {
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("queryparameters")) {
            ArrayList<Parameter> list = getActivity().getIntent().getParcelableArrayListExtra("queryparameters");
            if (list != null) {
                for (Parameter p : list) {
                    if (p.getName().equalsIgnoreCase("h2g_org_id")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs in onCreate after restoreState. Web args from saved state win over the arguments, but
     * the two refresh flags are always taken from the arguments.
     */
    private void readArguments()
    {
        if(getArguments() != null)
        {
            // The manager is rebuilt through its no-argument constructor. If that fails, the
            // exception is printed and the manager keeps whatever value it had, which is null
            // after recreation, so the default manager below takes over.
            if (getArguments().containsKey(KEY_MANAGER_CLASS)) {
                @SuppressWarnings("unchecked") Class<MyChartWebViewFragmentManager> managerClass = (Class<MyChartWebViewFragmentManager>) getArguments().getSerializable(KEY_MANAGER_CLASS);
                if (managerClass != null) {
                    try {
                        manager = managerClass.newInstance();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (manager != null && getArguments().containsKey(KEY_MANAGER_ARGS)) {
                        manager.setSavedState(getArguments().getBundle(KEY_MANAGER_ARGS));
                    }
                }
            }

            if (webArgs == null) {
                webArgs =getArguments().getParcelable(KEY_WEBVIEW_ARGS);
            }

            // The generic link is added to the web args as a parameter, so the session request
            // carries it.
            if (webArgs != null && getArguments().containsKey(KEY_GENERIC_LINK)) {
                webArgs.addParameter(new Parameter("epichttp", getArguments().getString(KEY_GENERIC_LINK)));
            }

            directUrlArgs=getArguments().getParcelable(KEY_DIRECTURL_ARGS);
            // A generic link that matches a prefix turns the refresh off, even when the flag was
            // requested.
            shouldRefreshAlerts = getArguments().getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED) && !hasGenericLink(getArguments());
            shouldRefreshWebViews = getArguments().getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);
            setHostTitle(getArguments().getString(KEY_TITLE));
        }

        // From here on, manager is never null for code that runs after onCreate.
        if (manager == null) manager = new MyChartWebViewFragmentManager();

        // The host adopts the manager's configuration before the view exists.
        if (getHostComponent() != null && manager != null) {
            getHostComponent().applyHostConfiguration(manager.getHostConfiguration());
        }
        // queryParams is still empty at this point, because registerReloadReceiver fills it after
        // this call. So the organization comes from the web args or stays the placeholder until
        // then.
        updateOrgInfoFromParams();

    }

    /**
     * A null bundle means a fresh start. Values restored here can be overwritten by readArguments,
     * which runs next.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            webArgs = savedInstanceState.getParcelable(KEY_WEBVIEW_ARGS);
            hideButton=savedInstanceState.getBoolean(KEY_HIDE_BUTTON);
            closeOnResume=savedInstanceState.getBoolean(KEY_CLOSE_ON_RESUME,false);
            shouldRefreshAlerts = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
            shouldRefreshWebViews = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);
        }
        else {
            hideButton=false;
        }
    }

    /**
     * The organization banner shows only for an external organization in web-args mode; any other
     * case hides it. It needs the views inflated in onCreateView. The icon loads asynchronously,
     * and a failed load leaves the icon unchanged.
     */
    private void updateOrgInfoView(){

        if(getOrganizationInfo() != null && getOrganizationInfo().isExternal() && getContext() != null && webArgs != null)
        {
            orgInfoView.setVisibility(View.VISIBLE);
            orgNameView.setText(getOrganizationInfo().getOrganizationName());
            ImageLoader.loadImage(getContext(), getOrganizationInfo(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(@NonNull BitmapDrawable image, @NonNull IImageDataSource fromDataSource) {
                    getOrgIconView(MyChartWebViewFragment.this).setImageDrawable(image);
                }

                @Override
                public void onImageLoadFailed(@NonNull IImageDataSource fromDataSource) { }
            });
        }else{
            orgInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * When isTrustedHost is true, the action runs at once with no prompt. Otherwise a dialog
     * fragment targeting this fragment asks first and calls onExternalJumpAction. Without a
     * fragment manager, nothing happens.
     */
    private void showExternalJumpDialog(ExternalJumpDialogFragment.Action action, Uri url, FileDownloadArgs args, boolean isTrustedHost) {
        if(isTrustedHost){
            onExternalJumpAction(action,url,args);
            return;
        }

        if(getFragmentManager() == null) return;

        ExternalJumpDialogFragment externalJumpDialogFragment =
                ExternalJumpDialogFragment.newInstance(action, url, args);

        externalJumpDialogFragment.setTargetFragment(this, 0);
        externalJumpDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Hands the URL to the org-to-org jump manager; if no organization handles it,
     * the URL is offered to be opened outside the app.
     */
    @Override
    public void openInExternalBrowser(Uri url, GetLoginTokenResponse gltResponse) {
        if (url == null || StringUtils.isNullOrEmpty(url.getHost())) return;
        MyChartOrgToOrgJumpManager.handleOrgJump(getContext(), gltResponse, webArgs, orgIdFound -> confirmOpenUri(url, orgIdFound));
    }

    /**
     * If the jump manager found an organization, the jump is handled and nothing else happens. A
     * URL on the web view's own host, or any URL when the host is unknown, goes to the browser
     * dialog. Any other host goes to the app-launch prompt.
     */
    private void confirmOpenUri(Uri url, boolean orgIdFound) {
        if (orgIdFound) return;

        String hostURL = webViewClient.getHost();
        if (StringUtils.isNullOrEmpty(hostURL) || hostURL.equalsIgnoreCase(url.getHost())) {
            showOpenInBrowserDialog(url);
        } else {
            openExternalApp(url, false);
        }
    }

    /**
     * Lets the manager handle the given url.
     *
     * @param url Web content to display
     */
    @Override
    public boolean onNavigateToWebsite(Uri url, boolean isKnownSiteTypeViaTrustLevel){
        // Returns the manager's decision on whether it takes over this URL.
        return manager.shouldOverrideWorkflow(this,url,isKnownSiteTypeViaTrustLevel);
    }

    @Override
    public void onBlobHtmlLoaded(boolean isBlobDownloadInProgress){
        this.refreshPending=isBlobDownloadInProgress;
    }

    /**
     * The user context comes from the web args first, then the direct-URL args. With neither, or
     * when detached, nothing is downloaded. The toast shows only when the system DownloadManager
     * exists and the request was queued.
     */
    private void downloadFile(FileDownloadArgs args){
        UserContext userContext=null;

        if(webArgs != null) userContext=webArgs.getUserContext();
        else if(directUrlArgs!=null) userContext=directUrlArgs.getUserContext();

        if(userContext==null || getContext()==null)
            return;

        DownloadManager.Request request=args.createRequest(getContext(),userContext);
        DownloadManager downloadManager= (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if(downloadManager!=null)
        {
            downloadManager.enqueue(request);
            Toast.makeText(getActivity(),getString(R.string.wp_core_mychartweb_download_toast),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enabling printing turns on the options menu and may push the print fragment as a new
     * workflow. invalidateOptionsMenu makes onCreateOptionsMenu run again, so the print item
     * appears or disappears.
     */
    private void applyPrintOption(boolean isVisitor){
        printOptionEnabled = isVisitor;
        if(isVisitor && webArgs !=null) {
            setHasOptionsMenu(true);
            Fragment printFragment=PrintUtil.Companion.getPrintFragment(webArgs.getUserContext());
            if(printFragment!=null && getHostComponent()!=null)
                getHostComponent().pushFragment(printFragment, NavigationType.NEW_WORKFLOW);
        }
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
    static boolean checkLoginAvailable(MyChartWebViewFragment fragment)
    {
        return fragment.isLoginAvailable();
    }

    /**
     * Fragments that have only direct-URL args never offer login. Otherwise the answer comes from
     * the application component, and false when that component is not registered.
     */
    private boolean isLoginAvailable(){
        if(webArgs == null && directUrlArgs != null){
            return false;
        }
        IApplicationComponentAPI componentAPI= ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application,IApplicationComponentAPI.class);
        if(componentAPI == null){
            return false;
        }
        return componentAPI.isLoginAvailable();
    }

    private void loadLoginToken(){
        fetchLoginToken(false, false);
    }

    static void relogin(MyChartWebViewFragment fragment)
    {
        fragment.fetchLoginToken(false,false);
    }

    static void reloginWithFlags(MyChartWebViewFragment fragment, boolean forceRefresh, boolean secure)
    {
        fragment.fetchLoginToken(forceRefresh, secure);
    }

    /**
     * Requests a login token and loads the URL from the response, requesting again with
     * other flags when the response asks for it.
     */
    private void fetchLoginToken(final boolean forceRefresh, final boolean secure) {
        // The manager hears about the request even in direct-URL mode, where no token is fetched.
        manager.onLoginTokenRequested(this);
        if(webArgs == null) return;

        manager.onLoadingStarted(MyChartWebViewFragment.this);
        // Clearing pendingReload means a login redirect during this token load shows the error
        // rather than requesting yet another token.
        pendingReload = false;

        IWebService service = WebSessionWebServiceAPIHelper.getLoginToken(webArgs, getOrganizationInfo(), forceRefresh, secure);

        if(service != null) {
            service.setCompleteListener(new OnWebServiceCompleteListener<GetLoginTokenResponse>() {
                @Override
                public void onWebServiceComplete(GetLoginTokenResponse response) {
                    // A response that arrives after the fragment is detached is ignored.
                    if(getContext() == null) return;
                    WebViewDeepCache.addUrlPrefix(response.getUrl());

                    boolean loginAvailable = checkLoginAvailable(MyChartWebViewFragment.this);

                    if(response.getOrganization() != null) {
                        setOrganizationInfo(MyChartWebViewFragment.this, response.getOrganization());

                        updateOrgInfoFor(MyChartWebViewFragment.this);

                        // An external organization whose response disallows external login also
                        // loses the print option, which follows loginAvailable below.
                        if(getOrganizationInfo(MyChartWebViewFragment.this) != null && getOrganizationInfo(MyChartWebViewFragment.this).isExternal() && !response.allowsExternalLogin()) {
                            loginAvailable = false;
                        }
                    }

                    if(response.isLoginRequired() && manager.shouldReauthenticate()) {
                        if(getOrganizationInfo() != null && getOrganizationInfo().isExternal() && !forceRefresh) {
                            // This runs only when forceRefresh was false, so an external
                            // organization retries at most once this way before the browser
                            // branch.
                            reloginWithFlags(MyChartWebViewFragment.this, true, false);
                        } else {
                            manager.onLoadingFinished(MyChartWebViewFragment.this);
                            if(response.isPostRequest()) {
                                ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                                if(getComponentHost(MyChartWebViewFragment.this) != null) {
                                    getComponentHost(MyChartWebViewFragment.this).dismissComponent(getId());
                                }
                            } else if(getActivity() != null) {
                                // Both retry flags already tried, so the URL is handed to the
                                // browser or to another organization.
                                if(forceRefresh || secure) {
                                    openInExternalBrowser(Uri.parse(response.getUrl()), response);
                                } else {
                                    reloginWithFlags(MyChartWebViewFragment.this, false, true);
                                }
                            }
                        }
                    } else {
                        setPrintOption(MyChartWebViewFragment.this, loginAvailable);
                        manager.onLoadingFinished(MyChartWebViewFragment.this);
                        navigateFromResponse(MyChartWebViewFragment.this, response.getUrl(), response.getAllowedUrls(), response.isPostRequest(), response.getPostData());
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    manager.onLoadingFinished(MyChartWebViewFragment.this);
                    // An error ends loading and shows the error page, unless the fragment is
                    // finishing.
                    onHomeOrErrorPage();
                }
            }).run();
        }
    }

    /**
     * Load the web page specified in the given args.
     * @param url The URL for the website the webview should load
     * @param allowedUrls Allowed whitelist of urls for loading websites from.
     */
    private void navigateToUrl(String url, List allowedUrls, boolean isPost, String postData){
        // An empty URL counts as an error page.
        if(StringUtils.isNullOrEmpty(url)) {
            onHomeOrErrorPage();
            return;
        }
        // currentUrl is set before classification because loadUrlInSession loads currentUrl, not
        // its uri argument.
        currentUrl = url;
        pageLoadFinished = false;

        Uri uri = Uri.parse(url);
        WebUtil.checkUri(uri);

        if( webViewClient != null && uri != null) {
            // The host is recorded only in web-args mode; direct-URL mode gets its host from
            // setupWebView.
            if(uri.getHost() != null && webArgs != null) {
                webViewClient.setHost(uri.getHost());
            }
            if(allowedUrls != null) {
                webViewClient.setAllowedUrls(allowedUrls);
            }
            switch (webViewClient.classifyDestination(uri)) {
                case MyChartWebsite:
                    loadUrlInSession(uri, true, isPost, postData);
                    break;
                case OtherAllowedWebsite:
                    loadUrlInSession(uri, false, isPost, postData);
                    break;
                case AllowedPdf:
                    // A PDF that arrives before any page has loaded replaces this component, so
                    // the user is not left on a blank web view. Otherwise it opens as a new
                    // workflow.
                    openPdf(uri,webView.getUrl()==null?NavigationType.REPLACEMENT:NavigationType.NEW_WORKFLOW);
                    break;
                case TrustedExternalApp:
                    openExternalApp(uri, true);
                    break;
                case ExternalApp:
                case DisallowedPdf:
                    openExternalApp(uri, false);
                    break;
                case DisallowedWebsite:
                    openInExternalBrowser(uri, null);
                    break;
                case Error:
                    onHomeOrErrorPage();
                    break;
                case LoginRedirect:
                    onLoginRedirect();
                    break;
                case LoginRedirectAbandonCurrent:
                    onAbandonCurrentRedirect();
                    break;
                case EpicHttp:
                    handleEpicHttpUrl(uri);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Without the JavaScript bridge, as in direct-URL mode, the component closes at once.
     * Otherwise the page is first asked about unsaved changes.
     */
    private void requestClose()
    {
        if(javascriptInterface== null)
            finishWorkflow();
        else {
            javascriptInterface.hasUnsavedChanges(this::onBackCheckResult);
        }
    }

    /**
     * The url argument only feeds the manager's override check; the page actually loaded is
     * currentUrl. In direct-URL mode it loads with no session wait and no extra headers. In
     * web-args mode it waits for the web session, then posts the data or loads with the header
     * fields from HttpHeaderFieldsManager.
     */
    private void loadUrlInSession(Uri url,boolean isWebsiteUrl, boolean isPost, String postData) {
        if(manager.shouldOverrideWorkflow(this,url,isWebsiteUrl)){
            return;
        }

        navigatedAway=false;
        if(webArgs==null){
            webView.loadUrl(currentUrl); //Without web args, just load the given url
            return;
        }

        manager.onLoadingStarted(this);
        WebSessionManager.waitForSession(new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean newSession) {
                manager.onLoadingFinished(MyChartWebViewFragment.this);
                if (isPost) {
                    webView.postUrl(currentUrl, postData.getBytes());
                } else {
                    webView.loadUrl(currentUrl, HttpHeaderFieldsManager.getInstance().getHeaders());
                }
            }
        });
    }

    /** Asks the page for its current path and loads that path on the current host before notifying the listener
     */
    private void syncWebViewUrl(OnAsyncActionCompleteListener onAsyncActionCompleteListener) {
        // Skipped, with the listener called at once, when a session is still active or there is no
        // bridge, activity or web args.
        if((webArgs != null && WebSessionManager.hasActiveSession(webArgs.getUserContext())) || javascriptInterface == null || getActivity() == null || webArgs == null) {
            onAsyncActionCompleteListener.onActionComplete(null);
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                javascriptInterface.getCurrentPath(new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String path) {
                        if(webView != null && !StringUtils.isNullOrEmpty(path) && !StringUtils.isNullOrEmpty(currentUrl)) {
                            Uri uri = Uri.parse(currentUrl);
                            webView.loadUrl(uri.getScheme() + "://" + uri.getHost() + path);
                        }
                        onAsyncActionCompleteListener.onActionComplete(null);
                    }
                });
            }
        });
    }

    /**
     * New clients are made on every call; the chrome client also serves file uploads, and the view
     * client serves downloads. The bridge is exposed to pages as "Android" only in web-args mode,
     * and only once.
     */
    private void setupWebView(){
        if(getActivity() == null || webView== null)
            return;

        chromeClient=new MyChartWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        webViewClient=new MyChartWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(webViewClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all of
        // it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        if(webArgs != null && getContext() != null) {
            if(javascriptInterface == null) {
                javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, this);
                webView.addJavascriptInterface(javascriptInterface, "Android");
            }
        }

        // Direct-URL mode gets its allowed URLs and host from the arguments, since no token
        // response supplies them.
        if(directUrlArgs!=null) {
            webViewClient.setAllowedUrls(directUrlArgs.getAllowedUrls());
            if (directUrlArgs.getHost() != null)
                webViewClient.setHost(directUrlArgs.getHost());
        }

        updateOrgInfoView();
    }

    /**
     * Does nothing without web args or a context. When offline, it shows a dialog that closes the
     * component on OK or on any dismissal. If the dialog cannot be shown, it is cancelled.
     */
    private void startWebSession(){
        if(webArgs==null || getContext()==null)
            return;

        manager.onLoadingStarted(this);

        if (!WebUtil.isNetworkAvailable(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, this::closeHostOnClick)
                    .setOnDismissListener(this::closeHostOnDismiss);
            Dialog dialog = builder.create();
            try {
                dialog.show();
            }
            catch(Exception e) {
                dialog.cancel();  // if the dialog can't be shown, just cancel it
            }
            return;
        }

        // The session manager is reset before the new session starts, so the listener below waits
        // for this session and not an older one.
        WebSessionManager.reset();

        WebSessionManager.startSession(getActivity(),webArgs.getUserContext(),webArgs.getPatientContext(),webArgs.getContextParameters());

        sessionListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean newSession) {
                // Only a new session that is valid for this user, patient, parameters and
                // organization type asks for the portal URL; anything else falls back to a login
                // token.
                if (newSession && WebSessionManager.isSessionValid(webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getContextParameters(), getOrganizationInfo().isExternal())) {
                    IWebService service = WebSessionWebServiceAPIHelper.getMyChartUrl(webArgs);
                    if(service == null) {
                        return;
                    }

                    service.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                        @Override
                        public void onWebServiceComplete(GetMyChartUrlResponse response) {
                            manager.onLoadingFinished(MyChartWebViewFragment.this);

                            if (!StringUtils.isNullOrEmpty(response.getUrl()) && !response.hasError()) {
                                if (checkLoginAvailable(MyChartWebViewFragment.this)) {
                                    setPrintOption(MyChartWebViewFragment.this, true);
                                }

                                // Set before navigating so that a login redirect on this first
                                // page requests a token instead of showing the error.
                                setPendingReload(MyChartWebViewFragment.this, true);
                                navigateFromResponse(MyChartWebViewFragment.this, response.getUrl(), response.getAllowedUrls(), false, "");
                            } else {
                                relogin(MyChartWebViewFragment.this);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException exception) {
                            relogin(MyChartWebViewFragment.this);
                        }
                    }).run();
                } else {
                    relogin(MyChartWebViewFragment.this);
                }
            }
        };

        WebSessionManager.waitForSession(sessionListener);
    }

    static void setPendingReload(MyChartWebViewFragment fragment, boolean pendingReload) {
        fragment.pendingReload = pendingReload;
    }
    /**
     * Needs a web view, an activity title and a non-empty brand name. The job name combines the
     * brand with the web args title, or with the activity title when that is empty. Any missing
     * piece shows the print error.
     */
    private void printPage(){
        boolean isSuccess = false;
        if (webView != null && getActivity() != null && getActivity().getTitle() != null) {
            if(!StringUtils.isNullOrEmpty(getOrganizationBrandName())) {
                Activity thisActivity = getActivity();
                String jobTitle = String.valueOf(thisActivity.getTitle());

                if (webArgs != null && !StringUtils.isNullOrEmpty(webArgs.getTitle())) {
                    jobTitle = webArgs.getTitle();
                }
                String printJobName = getString(R.string.wp_webview_print_job_name, getOrganizationBrandName(), jobTitle);
                PrintUtil.Companion.printWebView(thisActivity, webView, printJobName);
                isSuccess = true;
            }
        }

        if (!isSuccess) {
            PrintUtil.Companion.showPrintError(getContext());
        }
    }

    /**
     * Precedence: the remote organization from query parameters, used only when the manager
     * supports remote organizations and an org id is present; then the web args organization; then
     * an empty local placeholder. A remote organization is always built as external.
     */
    private void updateOrgInfoFromParams() {
        // Get org info from Web Args first
        if (webArgs != null) {
            organizationInfo = webArgs.getOrganizationInfo();
        }
        // Unless the manager ignores remote orgs, read the remote org info from the query parameters
        if (manager.isRemoteOrganizationSupported() && !StringUtils.isNullOrEmpty((CharSequence) queryParams.get("h2g_org_id"))) {
            organizationInfo = new PEOrganizationInfo( (String) queryParams.get("h2g_org_id"), (String) queryParams.get("remoteOrgName"), (String) queryParams.get("remoteOrgLogoUrl"), 0, true);
        } else if (organizationInfo == null) {
            organizationInfo = new PEOrganizationInfo("", "", "", 0, false);
        }
    }

    /**
     * The org id is dropped when remote organizations are not supported, so
     * updateOrgInfoFromParams cannot pick it up even if the manager changes later.
     */
    private void applyQueryParameters(List queryParameters) {
        if (queryParameters != null) {
            for (Object q : queryParameters) {
                Parameter param = (Parameter) q;
                if ("h2g_org_id".equals(param.getName()) && !manager.isRemoteOrganizationSupported()) {
                    continue;
                }
                this.queryParams.merge(param.getName(), param.getValue(), (BiFunction<String, String, String>) MyChartWebViewFragment::keepFirstValue);
            }
            updateOrgInfoFromParams();
        }
    }

    /**
     * A parent fragment that is a component host comes first, then the activity. The result is
     * null when neither is a host, for example after detach.
     */
    private IComponentHost getHostComponent(){
        if(getParentFragment() instanceof IComponentHost)
            return (IComponentHost) getParentFragment();
        else if(getActivity() instanceof IComponentHost)
            return (IComponentHost) getActivity();
        return null;
    }

    /**
     * Returns the organization's brand name, or "" when there are no web args, no organization or
     * no name; printPage treats "" as unable to print.
     */
    private String getOrganizationBrandName() {
        return (webArgs != null && webArgs.getUserContext().getOrganization() != null && !StringUtils.isNullOrEmpty(webArgs.getUserContext().getOrganization().getMyChartBrandName())) ?
                webArgs.getUserContext().getOrganization().getMyChartBrandName() : "";
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Writing the class and state into the arguments means a recreated fragment rebuilds this
     * manager's type. The manager must not be null.
     */
    public void setManager(MyChartWebViewFragmentManager manager)
    {
        if(getArguments() != null){
            getArguments().putSerializable(KEY_MANAGER_CLASS,manager.getClass());
            getArguments().putBundle(KEY_MANAGER_ARGS,manager.getSavedState());
        }
        this.manager=manager;
    }

    public Set getAllowedDomains() {
        return webViewClient != null ? webViewClient.getAllowedUrls():null;
    }

    /**
     * Must be called after onCreateView, because it uses webView directly. It adds the bridge if
     * there is none, refreshes the banner and starts a new web session.
     */
    public void setWebArgsForHost(MyChartWebArgs args)
    {
        webArgs = args;

        if (getContext() != null) {
            if (javascriptInterface == null) {
                javascriptInterface = new MyChartJavascriptInterface(getActivity(), webView, this);
                webView.addJavascriptInterface(javascriptInterface, "Android");
            }
        }

        updateOrgInfoView();
        startWebSession();
    }

    /**
     * Saving the title in the arguments lets updateTitle fall back to it when the page reports an
     * empty title.
     */
    public void setWebTitle(String title) {
        if(getArguments() != null) {
            getArguments().putString(KEY_TITLE, title);
        }
        setHostTitle(title);
    }

    public MyChartWebArgs getWebArguments(){
        return webArgs;
    }

    public PatientContext getPatientContext() {
        return webArgs != null ? webArgs.getPatientContext() : null;
    }

    void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return manager != null && manager.isRemoteOrganizationSupported();
    }

    /**
     * Back-path close: unsaved changes make the page ask to discard them; otherwise the component
     * closes.
     */
    private void onBackCheckResult(Boolean hasUnsavedChanges)
    {
        if(hasUnsavedChanges)
        {
            javascriptInterface.confirmDiscardChanges();
        }
        else
        {
            finishWorkflow();
        }
    }


    @Override
    public void onWebPageCommitVisible(String url){
        navigatedAway=true;
        pendingReload=false;
    }

    @Override
    public void onLinkNavigation(Uri url) {
        if(!navigatedAway && getHostComponent()!=null)
            getHostComponent().dismissComponent(getId());
    }

    /**
     * Only in direct-URL mode does the page title become the component title; web-args mode uses
     * titles from the bridge.
     */
    @Override
    public void onWebPageFinished(String url) {
        pageLoadFinished = true;
        pendingReload = false;
        if(webArgs == null && getHostComponent() != null) {
            getHostComponent().setComponentTitle(webView.getTitle());
        }

        manager.onPageFinished(this);
    }

    @Override
    public void onWebPageStarted(String url) {
        manager.onPageStarted(this);
    }

    @Override
    public void onWebLoadError() {
        manager.onLoadError(this);
    }

    @Override
    public void onLoginRedirect() {
        if(pendingReload)
            loadLoginToken();
        else
            manager.showCommunityError(this);
    }

    /** Shows the external jump dialog for the url, or launches it directly for trusted hosts */
    @Override
    public void openExternalApp(final Uri url, boolean isTrustedHost) {
        showExternalJumpDialog(ExternalJumpDialogFragment.Action.LAUNCH_APP, url, null, isTrustedHost);
    }

    @Override
    public boolean consumeBackPress() {
        handleBackPressed();
        return true;
    }

    @Override
    public void onPopupRetry() {
        if(getHostComponent() instanceof IComponentHostPopup)
            ((IComponentHostPopup) getHostComponent()).retryPopup();
    }

    @Override
    public void onPopupDismiss() {
        if(getHostComponent() instanceof IComponentHostPopup)
            ((IComponentHostPopup) getHostComponent()).dismissPopup();
    }

    @Override
    public void onPageLoadTimeout(){
        manager.showCommunityError(this);
    }

    @Override
    public boolean isBackAllowed(){
        return manager != null && manager.isBackAllowed();
    }

    @Override
    public void finishWorkflow(){
        if(getActivity() == null)
            return;

        finishing=true;
        if (shouldRefreshAlerts) {
            IMyChartRefComponentAPI api= ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef,IMyChartRefComponentAPI.class);
            if(api!=null)
                api.refreshAlertsAndHomePageFeed(getActivity());
        }
        if (shouldRefreshWebViews) {
            Optional.ofNullable(getContext()).ifPresent(WebViewUtil::refreshWebViews);
        }

        manager.runAsyncAction(this, new OnAsyncActionCompleteListener<Void>() {
            @Override
            public void onActionComplete(Object arg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncWebViewUrl(new OnAsyncActionCompleteListener<Void>() {
                            @Override
                            public void onActionComplete(Object arg) {
                                if(getHostComponent()!=null)
                                    getHostComponent().dismissComponent(getId());
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onCloseSession(){
        IApplicationComponentAPI api= ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application,IApplicationComponentAPI.class);
        if(api!=null)
            api.clearSession();
    }

    @Override
    public void onFinishRequested() {
        finishWorkflow();
    }

    @Override
    public void notifyManagerUrl(@NonNull String url) {
        if(manager!=null)
            manager.onUrlChanged(this,url);
    }

    @Override
    public void onHomeOrErrorPage(){
        if(!finishing)
            manager.showCommunityError(this);
    }

    @Override
    public void updateTitle(final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!StringUtils.isNullOrEmpty(title)){
                    setHostTitle(title);
                }
                else{
                    Bundle args=getArguments();
                    if(args!=null){
                        String argsTitle= getArguments().getString(KEY_TITLE);
                        setHostTitle(argsTitle);
                    }
                }
            }
        });
    }

    @Override
    public void onLoginBeforeClose() {

    }

    @Override
    public void onUserCanceledTypeSelection() {
        if(chromeClient!=null)
            chromeClient.cancelUpload();
    }

    @Override
    public void onUserChoseType(@NonNull FileChooserType type) {
        if(chromeClient!=null) {
            Intent intent=chromeClient.getUploadIntent(type);
            if(intent==null)
                return;

            try {
                startActivityForResult(intent, type.getValue());
            }
            catch (Exception e){
                // No app takes the upload: the page's chooser is answered so later uploads work.
                chromeClient.cancelUpload();
            }
        }
    }

    @Override
    public void onExternalJumpAction(ExternalJumpDialogFragment.Action action, Uri url,  FileDownloadArgs fileDownloadArgs) {
        switch (action) {
            case DOWNLOAD_FILE:
                downloadFile(fileDownloadArgs);
                break;
            case LAUNCH_APP:
                openInExternalApp(url);
                if (!navigatedAway && getHostComponent() != null) {
                    getHostComponent().dismissComponent(getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileDownload(FileDownloadArgs fileDownloadArgs) {
        showExternalJumpDialog(ExternalJumpDialogFragment.Action.DOWNLOAD_FILE, null, fileDownloadArgs, false);
    }

    @Override
    public void openPdf(Uri url) {
        openPdf(url,NavigationType.NEW_WORKFLOW);
    }

    @Override
    public void handleEpicHttpUrl(Uri uri) {
        IDeepLinkComponentAPI componentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (componentAPI != null) {
            IDeepLink linkToOpen = componentAPI.parseDeepLink(uri);
            if (linkToOpen != null) {
                manager.openDeepLink(this, linkToOpen, organizationInfo);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        readArguments();
        Optional.ofNullable(getActivity()).ifPresent(this::registerReloadReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        IPETheme peTheme = ContextProvider.getCurrentTheme();

        if(printOptionEnabled && menu.findItem(R.id.wp_mychartweb_print) == null) {
            inflater.inflate(R.menu.wp_mychart_print, menu);
        }

        switch (getButtonStyle()){
            case CLOSE:
                if(menu.findItem(R.id.wp_mychartweb_close)==null)
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                optionsMenuItem = menu.findItem(R.id.wp_mychartweb_close);

                hideButton=false;
                break;
            case FINISH_LATER:
                if(menu.findItem(R.id.wp_mychartweb_finishlater)==null)
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                optionsMenuItem = menu.findItem(R.id.wp_mychartweb_finishlater);

                hideButton=true;
                break;
            default:
                optionsMenuItem =null;
                break;
        }

        if(optionsMenuItem!=null)
            optionsMenuItem.setVisible(!hideButton);
        UiUtil.applyThemeToMenu(getContext(), menu, peTheme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void setHostTitle(String title)
    {
        IComponentHost host = getHostComponent();
        if(host != null && title != null)
        {
            host.setComponentTitle(StringUtils.sanitize(title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        webView = view.findViewById(R.id.wp_mychart_webview);
        reloadReceiver.setWebView(webView);
        loadingView = view.findViewById(R.id.wp_mychart_loading);
        // The loading overlay swallows every touch, so the page under it cannot be used while
        // loading.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //disable touch events
                return true;
            }
        });

        orgInfoView = view.findViewById(R.id.wp_mychart_orgInfoView);
        orgIconView = view.findViewById(R.id.wp_mychart_orgIcon);
        orgNameView = view.findViewById(R.id.wp_mychart_orgName);

        if(getButtonStyle()!=ButtonStyle.NONE) {
            setHasOptionsMenu(true);
        }

        if(!closeOnResume) {

            setupWebView();
            if(webArgs!=null) {
                startWebSession();
            }
            else if(directUrlArgs!=null)
                navigateToUrl(directUrlArgs.getUrl(),directUrlArgs.getAllowedUrls(), false, null);
        }

        manager.onViewCreated(this);

        // A one-time layout listener attaches the scroll listener once the web view is laid out.
        // Scrolling down collapses the host header; nothing here expands it again.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout(){

                if (getWebViewOf(MyChartWebViewFragment.this) == null)
                {
                    return;
                }

                ViewTreeObserver webViewTreeObserver = getWebViewOf(MyChartWebViewFragment.this).getViewTreeObserver();
                // Removing itself keeps the scroll listener from being added again on later
                // layouts.
                webViewTreeObserver.removeOnGlobalLayoutListener(this);
                scrollObserver = webViewTreeObserver;
                webViewTreeObserver.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (getComponentHost(MyChartWebViewFragment.this) == null)
                        {
                            return;
                        }

                        int scrollOffset = getWebViewOf(MyChartWebViewFragment.this).getScrollY();
                        if (scrollOffset > 0) {
                            getComponentHost(MyChartWebViewFragment.this).setHeaderExpanded(false);
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroy(){
        // The listener can only be removed from an observer that is still alive.
        if (scrollObserver != null && scrollObserver.isAlive())
            scrollObserver.removeOnScrollChangedListener(scrollListener);
        if(webView!=null)
            webView.destroy();
        super.onDestroy();
    }

    static IComponentHost getComponentHost(MyChartWebViewFragment fragment) {
        return fragment.getHostComponent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(webArgs!=null) {
            WebSessionManager.onWebViewClosed();
            if (webArgs != null && !WebSessionManager.hasActiveSession(webArgs.getUserContext())) {
                clearDisallowedCookies();
            } else if (webArgs != null && !suppressSessionSave) {
                if(pageLoadFinished) {
                    WebSessionManager.saveSession(getContext(), webArgs.getUserContext(), webArgs.getPatientContext(), webArgs.getContextParameters(), currentUrl);
                } else {
                    WebSessionManager.saveSession(getContext(), null, null, null, null);
                }
            }
        }

        manager.onDetach(this);

        if (null != webViewClient) {
            webViewClient.cancelPageTimer();
            webViewClient = null;
        }

        Optional.ofNullable(getContext()).ifPresent(this::unregisterReloadReceiver);

        if(webView != null) {
            webView.destroy();
        }
        webView = null;
    }

    /**
     * For an origin built from currentUrl, each cookie not on the allow list is overwritten with
     * an empty, already-expired value. For example, "a=1; b=2" with only "a" allowed expires "b".
     * Entries without "=" are skipped, and flush writes the change to storage.
     */
    private void clearDisallowedCookies() {
        if(StringUtils.isNullOrEmpty(currentUrl)) {
            return;
        }
        Uri uri = Uri.parse(currentUrl);
        String origin = uri.getScheme() + "://" + uri.getHost();
        if(StringUtils.isNullOrEmpty(origin)) {
            return;
        }

        Set allowedCookies = CookieAllowListManager.getInstance().getAllowedCookieNames();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(origin);
        if(!StringUtils.isNullOrEmpty(cookies)) {
            String[] cookieList = cookies.split(";");
            for(String cookie : cookieList) {
                String[] cookieDetails = cookie.split("=");
                if(cookieDetails.length > 1) {
                    String cookieName = cookieDetails[0].trim();
                    if(!allowedCookies.contains(cookieName)) {
                        cookieManager.setCookie(origin, cookieName + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                    }
                }
            }
            cookieManager.flush();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        manager.onPause(MyChartWebViewFragment.this);

        if(webView!=null) {
            if(getActivity() != null && getActivity().isFinishing()) {
                webView.loadUrl("about:blank");
            } else {
                webView.onPause();
            }
        }
    }

    /**
     * Direct-URL mode closes at once, since it has no bridge to ask about unsaved changes.
     */
    private void finishLater(){
        if(webArgs==null){ //not full web view
            if(getHostComponent()!=null)
                getHostComponent().dismissComponent(getId());
            return;
        }

        javascriptInterface.hasUnsavedChanges(this::onCloseCheckResult);
    }


    public void stopPageLoading() {
        if(webView != null) {
            webView.stopLoading();
        }
    }

    static void setHideButton(MyChartWebViewFragment fragment, boolean value) {
        fragment.hideButton = value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== R.id.wp_mychartweb_finishlater) {
            finishLater();
            return true;
        } else if(item.getItemId() == R.id.wp_mychartweb_close){
            requestClose();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_print) {
            if (!finishing) {
                printPage();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWebViewRenderProcessGone(@NonNull WebView view) {
        if(view != webView) {
            return;
        }
        finishWorkflow();

        Context context = getContext();
        if (context != null) {
            WebViewGlobals.reset(context);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        if(webView!=null)
            webView.onResume();

        manager.onResumeWorkflow(MyChartWebViewFragment.this);

        if(closeOnResume && webArgs!=null) {
            IHomePageComponentAPI api= ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage,IHomePageComponentAPI.class);
            if(api!=null)
                api.refreshHome(getContext());

            if(getHostComponent()!=null)
                getHostComponent().dismissComponent(getId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_WEBVIEW_ARGS,webArgs);
        outState.putBoolean(KEY_HIDE_BUTTON,hideButton);
        outState.putBoolean(KEY_CLOSE_ON_RESUME,closeOnResume);
    }

    /**
     * Does nothing without a web view. The listener, if any, receives the script's result string.
     */
    public void runJavascript(@NonNull String javascript, OnAsyncActionCompleteListener listener) {
        if(webView != null) {

            ValueCallback<String> valueCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if(listener != null) {
                        listener.onActionComplete(value);
                    }
                }
            };

            webView.evaluateJavascript(javascript, valueCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UserContext userContext=null;
        if(directUrlArgs!=null)
            userContext=directUrlArgs.getUserContext();

        if(webArgs!=null)
            userContext=webArgs.getUserContext();
        if(userContext==null)
            return;

        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this, userContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(chromeClient == null)
            return;

        FileChooserType type = FileChooserType.fromValue(requestCode);
        if(type != null && resultCode == Activity.RESULT_OK)
            chromeClient.onFileReceived(type,data);
        else
            chromeClient.cancelUpload();
    }

    @Override
    public void refresh() {
        if(webView != null) {
            webView.reload();
        }
    }

    /**
     * Has effect only after onCreateOptionsMenu has set optionsMenuItem. FINISH_LATER asks the
     * page and hides the item when it cannot finish later; CLOSE shows it.
     */
    void updateCloseOption() {
        if(optionsMenuItem == null) {
            return;
        }
        ButtonStyle buttonStyle = getButtonStyle();

        if (buttonStyle == ButtonStyle.FINISH_LATER) {
            javascriptInterface.canFinishLater(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(final Boolean canFinishLater) {
                    setHideButton(MyChartWebViewFragment.this, !canFinishLater);
                    getOptionsMenuItem(MyChartWebViewFragment.this).setVisible(!isHideButton(MyChartWebViewFragment.this));
                }
            });
        } else if (buttonStyle == ButtonStyle.CLOSE) {
            hideButton = false;
            optionsMenuItem.setVisible(true);
        }
    }

    static MenuItem getOptionsMenuItem(MyChartWebViewFragment fragment) {
        return fragment.optionsMenuItem;
    }

    /**
     * Without the bridge, back goes through web view history and then closes. With the bridge,
     * each question waits for the page's answer to the one before: page back override, open modal,
     * open menu, open dialog, page history, web view history, and finally the close request.
     */
    private void handleBackPressed() {
        if(javascriptInterface == null) {
            if(webView != null && webView.canGoBack()) {
                webView.goBack();
            }
            else if (getHostComponent() != null) {
                getHostComponent().dismissComponent(getId());
            }
        } else {
            javascriptInterface.isBackOverridden(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean isBackOverridden) {
                    if (isBackOverridden) {
                        javascriptInterface.goBackInPage();
                    } else {
                        javascriptInterface.isModalOpen(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean isModalOpen) {
                                if (isModalOpen) {
                                    javascriptInterface.closeModal();
                                } else {
                                    javascriptInterface.isMenuOpen(new ValueCallback<Boolean>() {
                                        @Override
                                        public void onReceiveValue(Boolean isMenuOpen) {
                                            if (isMenuOpen) {
                                                javascriptInterface.closeMenu();
                                            } else {
                                                javascriptInterface.isDialogOpen(new ValueCallback<Boolean>() {
                                                    @Override
                                                    public void onReceiveValue(Boolean isDialogOpen) {
                                                        if (isDialogOpen) {
                                                            javascriptInterface.closeDialog();
                                                        } else {
                                                            javascriptInterface.hasPageHistory(new ValueCallback<Boolean>() {
                                                                @Override
                                                                public void onReceiveValue(Boolean hasPageHistory) {
                                                                    if (hasPageHistory) {
                                                                        javascriptInterface.goBackInHistory();
                                                                    } else if(webView != null && webView.canGoBack()) {
                                                                        webView.goBack();
                                                                    } else {
                                                                        requestClose();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    static WebView getWebViewOf(MyChartWebViewFragment fragment) {
        return fragment.webView;
    }

    @Override
    public void onAbandonCurrentRedirect() {
        loadLoginToken();
    }

    /**
     * An audit entry is logged only while the application component has a current activity. If no
     * page was shown, closeOnResume is set, so returning from the browser closes this component.
     */
    private void openInBrowser(String url) {
        final IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.getCurrentActivity() != null) {
            AuditUtil.logEntry(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }
        WebUtil.openInBrowser(getActivity(), url);
        closeOnResume = !navigatedAway;
    }

    static void openBrowserFor(MyChartWebViewFragment fragment, String url) {
        fragment.openInBrowser(url);
    }

    /**
     * Opens the URI with read and write grant flags in a new task; when no app can handle it, a
     * toast tells the user.
     */
    private void openInExternalApp(Uri url)
    {
        if(url!=null && getActivity()!=null) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, url);
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                getActivity().startActivity(viewIntent);
            } catch (Exception ex) {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Does nothing without a host.
     */
    private void openPdf(Uri url, NavigationType type){
        IComponentHost host=getHostComponent();
        if(host!=null)
            host.pushFragment(PdfFragment.newInstance(url,null,true),type);
    }

    private void showOpenInBrowserDialog(Uri url)
    {
        showOpenInBrowserDialog(
                this.getContext(),
                new OpenInBrowserConfirmListener(this, url),
                new OpenInBrowserDeclineListener(this),
                new OpenInBrowserDismissListener(this));
    }

    /**
     * The prompt appears only when a screen reader is on and "always" was never chosen. In every
     * other case the positive listener runs at once with a null dialog and which 0, so listeners
     * must accept a null dialog.
     */
    public static void showOpenInBrowserDialog(Context appContext, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative, DialogInterface.OnDismissListener onDismissed)
    {
        if (appContext == null) return;

        String preferenceId = "MyChartWebViewFragment.Preferences";
        String preferenceKey = "MyChartWebViewFragment.Preferences_Always_Launch";

        SharedPreferences preferences = appContext.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
        boolean alwaysLaunch = preferences.contains(preferenceKey) && preferences.getBoolean(preferenceKey, false);
        if (alwaysLaunch || !AccessibilityUtil.isScreenReaderEnabled(appContext)) {
            onPositive.onClick(null, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onPositive.onClick(dialog, id);
                        }
                    }).setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (appContext == null) return;
                            String preferenceId = "MyChartWebViewFragment.Preferences";
                            String preferenceKey = "MyChartWebViewFragment.Preferences_Always_Launch";
                            SharedPreferences preferences =
                                    appContext.getSharedPreferences(preferenceId, Context.MODE_PRIVATE);
                            SharedPreferences.Editor preferenceEditor = preferences.edit();
                            preferenceEditor.putBoolean(preferenceKey, true);
                            // commit writes synchronously, so the "always" choice is stored before
                            // the browser opens.
                            preferenceEditor.commit();
                            onPositive.onClick(dialog, id);
                        }
                    }).setNegativeButton(R.string.wp_mychart_feature_to_browser_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onNegative.onClick(dialog, id);
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onDismissed.onDismiss(dialog);
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

}
