/*
 * Shows the patient's upcoming and past appointments and routes each user action on them to a
 * screen, deep link or dialog. The fragment gets its view model in onCreate, seeds it with
 * just-scheduled details from the activity intent, and then builds its view. onCreateView must set
 * up the RecyclerView adapter before bindViewModel turns the view model's items into adapter rows
 * and binds each view model event to a handler. Outside updates reach the view model through two
 * channels: a broadcast receiver registered in onCreateView and unregistered in onDestroy, and
 * activity results from the cancel and modify screens. The skipNextReload flag is shared by both
 * channels so that a refresh broadcast and a later activity result do not reload the list twice.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.IntentCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDialogManager;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListViewModel;
import epic.mychart.android.library.community.CommunityRefreshManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.CustomObjectUpdate;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkBuilder;
import epic.mychart.android.library.general.DeepLinkLauncher;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedcontrol.OrganizationInfoPopup;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Displays a list of the user's upcoming and past appointments.
 */
public final class AppointmentListFragment extends BaseFragment implements VisitGuideLoadingDialog.Listener, IRemoteOrganizationSupport {
    /**
     * Access keys passed to SessionState.hasAccessForPatientIndex; the feature's visibility and
     * createIntentWithCsn's null result both depend on them.
     */
    private static final Set<String> supportedTypes = CollectionUtils.setOf("AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS", "ADMISSIONS");

    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance survives view
     * recreation; it is null until onCreate runs, which is why several callbacks check it.
     */
    private AppointmentListViewModel viewModel;
    private RecyclerView recyclerView;
    private AppointmentListAdapter adapter;
    private CoreButton scheduleButton;
    private CommunityDataSourceRefreshView communityRefreshBanner;
    /**
     * Set by the view model's pendingRefreshEvent through markPendingRefresh; onDestroy then
     * refreshes alerts for the current patient.
     */
    private boolean reloadOnDestroy;
    /**
     * Updated only by communityConnectionEvent; it controls whether the community refresh banner
     * may be shown by the receiver and by updateCommunityBanner.
     */
    private boolean communityConnected = false;
    /**
     * Set when a refresh broadcast has already reloaded future appointments and the wait list; the
     * next request code 2 result clears it instead of reloading again.
     */
    private boolean skipNextReload = false;
    /**
     * Each action handled here is listed in createRefreshFilter, so a new action needs both a
     * filter entry and a case here.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Any action without a matching case falls out of the switch and has no effect.
            switch (BroadcastGlobalsKt.getBroadcastAction(intent))
            {
                case "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI#ACTION_QUESTIONNAIRES_COMPLETE":
                    viewModel.reloadAll();
                    break;
                // The broadcast details replace whatever the view model held, and only the
                // just-scheduled section is reloaded, not the whole list.
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS":
                    if (viewModel == null) { return; }
                    JustScheduledDetails jsDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
                    viewModel.setJustScheduledDetails(jsDetails);
                    viewModel.reloadJustScheduled();
                    break;
                // Passing null clears the details, and the reload then drops the just-scheduled
                // section's content.
                case "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS":
                    if (viewModel == null) { return; }
                    viewModel.setJustScheduledDetails(null);
                    viewModel.reloadJustScheduled();
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST":
                    finishFragment();
                    break;
                // All three actions get the same handling: future appointments and the wait list
                // reload, and alerts are refreshed because arrival or schedule changes can change
                // them.
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED":
                case "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED":
                case "epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS":
                    if (viewModel == null) { return; }
                    viewModel.reloadFutureAppointments();
                    viewModel.reloadWaitList();
                    // Marks that this reload has already happened, so the request code 2 branch of
                    // onPostLoginActivityResult skips its own reload once.
                    skipNextReload = true;
                    if (context != null)
                    {
                        AlertsManager.getInstance().refreshAlerts(context, SessionState.getCurrentPatientAccess());
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    // Optional.ofNullable makes this a no-op while the view model is still null.
                    Optional.ofNullable(viewModel)
                            .ifPresent(AppointmentListViewModel::reloadAll);
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    // The typed IntentCompat lookup returns null when the extra is missing or is
                    // not a CommunityDataRefreshInfo, and the banner is then left as it was.
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent,
                            "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                            CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // Refresh info is ignored while disconnected, so a broadcast can't reveal the
                    // banner after communityConnectionEvent has reported no connection.
                    if (communityConnected && (refreshInfo != null))
                    {
                        communityRefreshBanner.setRefreshInfo(refreshInfo);
                        communityRefreshBanner.setVisibility(View.VISIBLE);
                    }
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // Stored refresh info is dropped first, so updateCommunityBanner either starts
                    // a managed refresh or shows the default banner rather than stale info.
                    communityRefreshBanner.clearRefreshInfo();
                    updateCommunityBanner();
                    break;
            }
        }
    };
    /**
     * Adapter rows rebuilt by bindViewModel: one row per view model item in order, then
     * footerItem.
     */
    private final List items = new ArrayList<>();
    /**
     * One shared footer row, always last; its height reserves room under the bottom schedule
     * button and is 0 while that button is hidden.
     */
    private final AppointmentListAdapter.FooterItem footerItem = new AppointmentListAdapter.FooterItem(0);

    @Override
    public boolean isRemoteOrganizationSupported() { return true; }

    /**
     * Called by VisitGuideLoadingDialog, whose listener is set to this fragment in
     * showPvgLoadingDialog; the guide's document URL is opened in a PdfFragment hosted by
     * ComponentActivity.
     */
    @Override
    public void onVisitGuideLoaded(GetVisitGuideResponse response) {
        if (response == null || getContext() == null) { return; }

        PdfFragment pdfFragment = PdfFragment.newInstance(getContext(), response.getDocumentUrl(), null, true);
        startActivity(ComponentActivity.createIntent(getContext(), pdfFragment));
    }

    // Region: Lifecycle methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set only when an activity is attached; otherwise the existing title stays.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(activity));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs on attach, so a CSN passed in the activity intent opens the future appointment
        // screen before this list has loaded, once.
        openCsnFromIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation ViewModelProvider returns the existing instance, so loaded data and
        // just-scheduled details carry over.
        viewModel = new ViewModelProvider(this).get(AppointmentListViewModel.class);

        // Set JustScheduledDetails from activity intent
        Activity activity = getActivity();
        // With no activity or intent, the view model's just-scheduled details are left as they
        // are.
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent != null)
        {
            JustScheduledDetails jsDetails = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
            // The parcelable extra wins over queryparameters; when neither is present nothing is
            // set.
            if (jsDetails != null)
            {
                viewModel.setJustScheduledDetails(jsDetails);
            }
            else if (intent.hasExtra("queryparameters"))
            {
                // Parse JSD from extras
                ArrayList params = intent.getParcelableArrayListExtra("queryparameters");
                // The raw parcelable list from the intent is passed straight to the parser.
                jsDetails = JustScheduledDetails.Companion.fromQueryParameters(params);
                viewModel.setJustScheduledDetails(jsDetails);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_apt_appointments, container, false);

        recyclerView = v.findViewById(R.id.appointments_list_recycler_view);
        scheduleButton = v.findViewById(R.id.wp_appointment_schedule_bottom_button);
        communityRefreshBanner = v.findViewById(R.id.wp_h2g_refresh_banner);

        // Must run before bindViewModel, which hands the rebuilt rows to the adapter created here.
        setupRecyclerView();

        if (viewModel != null) {
            bindViewModel(viewModel);
            // hasLoaded stops a recreated view, for example after rotation, from requesting the
            // first page again when the retained view model already has it.
            if (!viewModel.hasLoaded())
            {
                // Request initial page after onCreate in case app is low on resources
                viewModel.loadInitialPage();
            }
        }

        // Set background color
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a current theme, the layout's own background stays.
        if (theme != null)
        {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The receiver is registered only when a context is available; it stays registered until
        // onDestroy.
        Optional.ofNullable(getContext())
                .ifPresent(this::registerRefreshReceiver);

        return v;
    }

    @Override
    public void onDestroy()
    {
        // Unregistering here matches the registration in onCreateView; the pending alert refresh
        // runs only if markPendingRefresh fired during this fragment's life.
        Optional.ofNullable(getContext())
                .ifPresent(context -> {
                    BroadcastManager.unregisterReceiver(context, refreshReceiver);
                    if (reloadOnDestroy) {
                        AlertsManager.getInstance().refreshAlerts(context, SessionState.getCurrentPatientAccess());
                    }
                });

        super.onDestroy();
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 4 is the one startCancelAppointment and startModifyAppointment use, so both
        // cancel and modify results land in that case.
        switch (requestCode)
        {
            case 4:
                // A changed schedule reloads every section that the cancel or modify screen can
                // affect: future appointments, just scheduled and the wait list.
                if (resultCode == CancelAppointmentActivity.RESULT_SCHEDULE_CHANGED)
                {
                    // Reload upcoming appointments after returning from cancel scheduling
                    viewModel.reloadFutureAppointments();
                    viewModel.reloadJustScheduled();
                    viewModel.reloadWaitList();
                }
                else if (data != null && data.getBooleanExtra("extras_isDirCancel", false))
                {
                    // Reload upcoming appointments after returning from cancel dir,
                    // but only if appointments were actually cancelled.
                    ArrayList<String> canceledAppts = data.getStringArrayListExtra("extras_canceled_appts");
                    if (canceledAppts != null && canceledAppts.size() > 0)
                    {
                        if (viewModel != null) {
                            viewModel.reloadFutureAppointments();
                            viewModel.reloadJustScheduled();
                            viewModel.reloadWaitList();
                        }
                    }
                    // In this branch the location manager's needs-update flag is reset to false
                    // whether or not anything was cancelled.
                    AppointmentLocationManager.setNeedsUpdate(false);
                }

                break;
            case 2:
                // If a refresh broadcast set skipNextReload, this result consumes the flag instead
                // of reloading the same sections a second time.
                if (!skipNextReload) {
                    if (viewModel != null) {
                        viewModel.reloadFutureAppointments();
                        viewModel.reloadJustScheduled();
                        viewModel.reloadWaitList();
                    }
                } else {
                    // A refresh broadcast already reloaded the list, so skip this reload once
                    skipNextReload = false;
                }

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Region: Data binding

    /**
     * This registers the given viewModel input or output events with their corresponding data
     * binding commands. Upon calling this method, the View will be visibly updated as the Object's
     * state changes.
     *
     * @param vm The viewModel to bind to. This can be null without any negative consequences except
     *           it will not do anything
     */
    private void bindViewModel(AppointmentListViewModel vm)
    {
        // A null view model leaves the current rows and bindings unchanged.
        if (vm == null) { return; }

        // Unregister listeners from old view model, if any
        PEBindingManager.removeAllBindings(this);

        // Create Item collection to display the view model's items
        items.clear();
        // Section view models become SectionItem rows and all others become ViewModelItem rows, in
        // the same order; for example [section, appointment, appointment] gives [SectionItem,
        // ViewModelItem, ViewModelItem, footer].
        for (AppointmentListItemViewModel itemViewModel : vm.items) {
            // Determine proper Item type
            AppointmentListAdapter.ViewModelItem newItem;

            if (itemViewModel instanceof AppointmentListSectionViewModel) {
                newItem = new AppointmentListAdapter.SectionItem();
            } else {
                newItem = new AppointmentListAdapter.ViewModelItem();
            }

            // Set ViewModel on Item
            newItem.setViewModel(itemViewModel);
            items.add(newItem);
        }

        // Add footer item at end of list
        items.add(footerItem);
        adapter.setItems(items);

        // Show or hide the bottom schedule button
        if (vm.canSchedule) {
            showScheduleButton();
        } else {
            hideScheduleButton();
        }

        observeFutureScheduling(vm);

        // Bind events to RecyclerView and ViewModel
        observeRoutingEvents(vm);
        observeAppointmentEvents(vm);
        observeWaitListEvents(vm);
        observeBannerEvents(vm);
    }

    /**
     * When connected and refresh is managed, the work goes to CommunityRefreshManager with pending
     * source "70" and the banner is not touched here. When connected and not managed, the default
     * banner is shown. When disconnected, the banner is hidden.
     */
    private void updateCommunityBanner()
    {
        if (communityConnected)
        {
            if (CommunityUtil.isCommunityRefreshManaged())
            {
                CommunityRefreshManager.getInstance().setPendingSource("70");
                CommunityRefreshManager.startRefresh(getContext());
            }
            else
            {
                communityRefreshBanner.showDefaultBanner();
                communityRefreshBanner.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            communityRefreshBanner.setVisibility(View.GONE);
        }
    }

    // Region: Utility methods

    private void setupRecyclerView() {
        // Without a context, the adapter and layout manager are not created.
        if (getContext() == null) { return; }

        adapter = new AppointmentListAdapter(getContext());
        recyclerView.setLayoutManager(new AppointmentListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onScheduleButtonClicked(View v) {
        startScheduling();
    }

    /**
     * The click handler and the RecyclerView link are set again on every call; the footer height
     * is then kept in step by a layout listener.
     */
    private void showScheduleButton() {
        scheduleButton.setVisibility(View.VISIBLE);
        scheduleButton.setOnClickListener(this::onScheduleButtonClicked);
        scheduleButton.setRecyclerView(recyclerView);

        // Reserve space at the end of the list for the bottom button
        int margin = (getContext() != null) ? Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin)) : 0;
        // Runs on each global layout pass, so the footer follows the button's measured height,
        // which is 0 until the button has been laid out.
        scheduleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            updateBottomButtonPosition(margin);
        });
    }

    /**
     * Footer height is the button height plus a margin above and below; for example a 120 px
     * button and a 16 px margin give a 152 px footer.
     */
    private void updateBottomButtonPosition(int margin)
    {
        footerItem.setHeight(scheduleButton.getHeight() + (margin * 2));
    }

    /**
     * Builds a visit details deep link from the appointment and launches it in the context of the
     * appointment's organization; nothing happens when the Visits component API is not registered.
     */
    private void openVisitDetails(Context context, Appointment appt, boolean isPastAdmission) {
        IVisitsComponentAPI visitsApi = ComponentAPIProvider.getSharedInstance()
                .getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);

        if (visitsApi == null) { return; }

        // Past admissions open notes first. Other appointments use PAST_APPOINTMENT, switched to
        // PAST_APPOINTMENT3 below when clinical information is unavailable.
        DeepLinkFeatureIdentifier featureIdentifier = isPastAdmission
                ? DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES
                : DeepLinkFeatureIdentifier.PAST_APPOINTMENT;
        PageMode pageMode = isPastAdmission ? PageMode.NotesFirst : PageMode.Default;

        // Update deep link to open new visit details screen if specified
        if (!isPastAdmission && !appt.isClinicalInformationAvailable()) {
            featureIdentifier = DeepLinkFeatureIdentifier.PAST_APPOINTMENT3;
        }
        HashMap<String, String> params = new HashMap<>();
        // PAST_APPOINTMENT3 identifies the visit by its CSN, and the other identifiers use the
        // appointment's date string under "dat".
        if (featureIdentifier == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3) {
            params.put("csn", appt.getContactSerialNumber());
        } else {
            params.put("dat", appt.getDateString());
        }
        // The page mode parameter, named by the Visits API, is added only for appointments where
        // hasMoPvd is true.
        if (appt.hasMoPvd()) {
            params.put(visitsApi.getPageModeParameterName(), pageMode.getValue());
        }
        if (appt.isExternalOrganization()) {
            params.put(visitsApi.getIsExternalParameterName(), "1");
        }

        String uri = DeepLinkLauncher.buildDeepLink("epichttp://", featureIdentifier, params);
        DeepLinkBuilder deepLinkBuilder = new DeepLinkBuilder(uri);
        // The organization is attached to the builder rather than to the URI, so external
        // appointments open against their own organization.
        deepLinkBuilder.setOrganization(appt.getOrganizationInfo());

        DeepLinkLauncher.launchDeepLink(context, deepLinkBuilder);
    }

    // Model-View binding methods
    private void observeAppointmentEvents(AppointmentListViewModel vm) {
        // Static handlers receive the fragment as their first argument; bindings are keyed by this
        // fragment, so bindViewModel's removeAllBindings clears them all.
        vm.futureAppointmentEvent.bind(this, AppointmentListFragment::openFutureAppointment);

        vm.appointmentDetailEvent.bind(this, this::openAppointmentDetail);
        vm.pastAppointmentEvent.bind(this, this::openPastAppointment);
        vm.appointmentLinkEvent.bind(this, AppointmentListFragment::openAppointmentLink);

        vm.pendingRefreshEvent.bind(this, this::markPendingRefresh);

        vm.cancelAppointmentEvent.bind(this, AppointmentListFragment::startCancelAppointment);
        vm.modifyAppointmentEvent.bind(this, AppointmentListFragment::startModifyAppointment);
        vm.appointmentInfoEvent.bind(this, AppointmentListFragment::showAppointmentDetails);
        vm.eCheckInEvent.bind(this, AppointmentListFragment::startEcheckin);
        vm.arrivalMonitoringEvent.bind(this, AppointmentListFragment::startArrivalMonitoring);

        // bindChanges delivers the isEmpty and isLoading values to updateLoadingState whenever the
        // loading state changes.
        vm.loadingState.bindChanges(this, AppointmentListFragment::updateLoadingState);
    }

    private void observeRoutingEvents(AppointmentListViewModel vm) {
        vm.customFeatureEvent.bind(this, this::launchCustomFeature);
        vm.schedulingEvent.bind(this, AppointmentListFragment::openSchedulingDeepLink);
    }

    private void observeBannerEvents(AppointmentListViewModel vm)
    {
        // The banner is given the view model before the events that can change its visibility are
        // bound.
        communityRefreshBanner.setupBanner(vm);
        vm.organizationInfoEvent.bind(this, AppointmentListFragment::showOrganizationInfoPopup);
        vm.communityConnectionEvent.bind(this, this::onCommunityConnectionChanged);
        vm.manageAccountEvent.bind(this, AppointmentListFragment::openManageAccount);
    }

    private void observeFutureScheduling(AppointmentListViewModel vm) {
        vm.visitGuideLoadingEvent.bind(this, AppointmentListFragment::showPvgLoadingDialog);
    }

    private void observeWaitListEvents(AppointmentListViewModel vm) {
        vm.acceptWaitListEvent.bind(this, AppointmentListFragment::showAcceptWaitListDialog);
        vm.removeWaitListEvent.bind(this, AppointmentListFragment::showRemoveWaitListDialog);
        vm.customObjectEvent.bind(this, AppointmentListFragment::handleCustomObjectUpdate);
        vm.displayMessageEvent.bind(this, AppointmentListFragment::handleModelEvent);
    }

    /**
     * Creates a new instance of the appointment list.
     *
     * @return A fragment representing the appointment list screen of the app
     */
    public static AppointmentListFragment newInstance() {
        return new AppointmentListFragment();
    }

    /**
     * Creates an intent to open the Appointments page.
     * This method will return null if the user is not allowed to access the appointments page at this time.
     *
     * @param context The context to use
     * @return An intent to open the appointments page or null if the intent cannot be created
     */
    public static Intent createIntent(Context context) {
        return createIntentWithCsn(context, null, null);
    }

    /**
     * Creates an intent to open the Appointments page.
     * This method will return null if the user is not allowed to access the appointments page at this time.
     *
     * @param context The context to use
     * @param csn The CSN of the future appointment to open, or null.
     * @param jsDetails The scheduling data to use to initialize just scheduled from the parent activity, or null.
     * @return An intent to open the appointments page or null if the intent cannot be created
     */
    public static Intent createIntentWithCsn(Context context, String csn, JustScheduledDetails jsDetails)
    {
        // Returns null when the current patient lacks access, so every caller must handle a null
        // intent.
        if (!isSchedulingAvailable()) {
            return null;
        }

        Intent intent = ComponentActivity.createIntent(context, newInstance());
        // The CSN extra is added only when non-empty; openCsnFromIntent reads it once when the
        // fragment attaches.
        if (!StringUtils.isNullOrEmpty(csn)) {
            intent.putExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN", csn);
        }

        if (jsDetails != null)
        {
            intent.putExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS", jsDetails);
        }

        return intent;
    }

    // Region: Utility methods - public

    /**
     * Returns whether the feature referenced by the specified type identifier should be displayed to users.
     *
     * @param patientIndex The unique identifier of the patient account to check for access of the feature
     * @return True if the feature should be displayed; false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isFeatureAllowed(int patientIndex)
    {
        // The patient index selects which account's access is checked against supportedTypes.
        return SessionState.hasAccessForPatientIndex(supportedTypes, patientIndex);
    }

    /**
     * Returns whether the appointments feature is available for the current patient.
     *
     * @return True if the feature should be displayed; false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isSchedulingAvailable()
    {
        PatientAccess patientAccess = SessionState.getCurrentPatientAccess();
        // Without a current patient session the feature is treated as unavailable.
        if (patientAccess == null) { return false; }

        return isFeatureAllowed(patientAccess.getPatientIndex());
    }

    /**
     * Returns whether past visit details is enabled for the current user.
     *
     * @param appointment The appointment that is being checked for MR PVD feature.
     * @return True if past visit details is enabled for the appointment; false otherwise.
     */
    public static boolean isPastVisitDetailsEnabled(final Appointment appointment) {
        // Both the session-wide feature flag and the appointment's own hasMoPvd must be true.
        return SessionState.hasFeature2024(AuthenticateResponse.Available2024Features.PAST_VISIT_DETAILS) &&
                appointment.hasMoPvd();
    }

    // Region: Utility enums

    private enum PageMode {
        NotesFirst("notesfirst"),
        Default("default");

        public String getValue() { return _value; }

        private final String _value;

        PageMode(String value) {
            _value = value;
        }
    }

    // Region: Broadcasts

    private IntentFilter createRefreshFilter()
    {
        // Each of these ten actions has a matching case in refreshReceiver.
        List<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_CLOSE_APPOINTMENT_LIST");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_REFRESH_FUTURE_APPOINTMENTS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentListFragment#ACTION_SET_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        actions.add("epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED");
        actions.add("epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        actions.add("com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI#ACTION_QUESTIONNAIRES_COMPLETE");

        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    private void registerRefreshReceiver(Context context)
    {
        BroadcastManager.registerReceiver(context, refreshReceiver, createRefreshFilter());
    }

    /**
     * Opens the request's feature URL as a custom feature from the hosting activity; nothing
     * happens when the fragment is detached.
     */
    private void launchCustomFeature(AppointmentListFragment fragment, AppointmentRequest request)
    {
        if (getActivity() == null) { return; }

        CustomFeature.create(request.getFeatureUrl(), true, request.getFeatureName()).launch(getActivity(), null, null, null, true);
    }

    private static void openSchedulingDeepLink(AppointmentListFragment fragment)
    {
        Context context = fragment.getContext();

        if (context == null) { return; }

        HashMap<String, String> params = new HashMap<>();
        // The "ticket" workflow value is sent to the scheduling deep link, unlike startScheduling,
        // which sends no parameters.
        params.put("workflow", "ticket");
        String uri = DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params);
        DeepLinkLauncher.launchDeepLink(context, uri);
    }

    private static void showOrganizationInfoPopup(AppointmentListFragment fragment, Appointment appt)
    {
        // A popup needs a context, an appointment and organization popup info; if any is missing,
        // nothing is shown.
        if ((fragment.getContext() == null) || (appt == null) || (appt.getOrganizationPopupInfo() == null))
        {
            return;
        }

        Context context = fragment.getContext();
        OrganizationInfoPopup popup = OrganizationInfoPopup.newInstance(appt.getOrganizationPopupInfo(), appt.getOrganizationPopupTitle(context), true);
        // The cast assumes the fragment's context is a FragmentActivity, since the popup is shown
        // with its support fragment manager.
        popup.show(((FragmentActivity)context).getSupportFragmentManager(), "OrganizationInfoPopup");

    }

    private void onCommunityConnectionChanged(AppointmentListFragment fragment, Boolean isConnected)
    {
        // A null value is ignored and leaves communityConnected and the banner unchanged.
        if (isConnected != null) {
            // Update state and trigger update to H2G refresh banner.
            communityConnected = isConnected;
            fragment.updateCommunityBanner();
        }
    }

    private static void openManageAccount(AppointmentListFragment fragment)
    {
        // Open the screen to manage community accounts, if available
        Intent intent = CommunityUtil.buildUpdateIntent(fragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.APPOINTMENTS);
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    private static void showPvgLoadingDialog(AppointmentListFragment fragment)
    {
        // The listener is set before the activity check, but the dialog is shown only when an
        // activity is attached.
        VisitGuideLoadingDialog dialog = VisitGuideLoadingDialog.newInstance();
        dialog.setListener(fragment);

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) { return; }

        // The dialog is not retained across configuration changes, so onVisitGuideLoaded is
        // reached only from a dialog that survived to finish loading.
        dialog.setRetainInstance(false);
        dialog.show(activity.getSupportFragmentManager(), "appointments.pvgloading");
    }

    /**
     * Runs only from the accept dialog's confirm callback; the view model does the accept.
     */
    private static void acceptWaitListEntry(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if (fragment.viewModel != null) {
            fragment.viewModel.acceptWaitListEntry(entry);
        }
    }

    private static void showAcceptWaitListDialog(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if ((fragment.getContext() == null) || (entry == null)) {
            // no-op
            return;
        }

        // The entry is captured by the confirm callback, so the user accepts exactly the entry the
        // dialog showed.
        AppointmentDialogManager.showAcceptWaitListDialog(
                fragment.getContext(),
                entry,
                () -> acceptWaitListEntry(fragment, entry)
        );
    }

    private static void removeWaitListEntry(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if (fragment.viewModel != null) {
            fragment.viewModel.removeWaitListEntry(entry);
        }
    }

    private static void showRemoveWaitListDialog(AppointmentListFragment fragment, WaitListEntry entry)
    {
        if ((fragment.getContext() == null) || (entry == null)) {
            // no-op
            return;
        }

        // Removal happens only if the user confirms in this dialog.
        AppointmentDialogManager.showRemoveWaitListDialog(
                fragment.getContext(),
                entry,
                () -> removeWaitListEntry(fragment, entry)
        );
    }

    /**
     * The update object itself is not read; a success message is shown and alerts are refreshed,
     * since the update may change them.
     */
    private static void handleCustomObjectUpdate(AppointmentListFragment fragment, CustomObjectUpdate customObject)
    {
        if (fragment.getContext() == null) { return; }

        AppointmentDialogManager.showUpdateSuccess(fragment.getContext());
        AlertsManager.getInstance().refreshAlerts(fragment.getContext(), SessionState.getCurrentPatientAccess());
    }

    private static void handleModelEvent(AppointmentListFragment fragment, AppointmentListViewModel.DisplayMessage event)
    {
        if ((fragment.getContext() == null) || (event == null)) { return; }

        // The event's title and message are shown as they are, then alerts are refreshed.
        AppointmentDialogManager.showMessage(fragment.getContext(), event.title, event.message);
        AlertsManager.getInstance().refreshAlerts(fragment.getContext(), SessionState.getCurrentPatientAccess());
    }

    private static void startCancelAppointment(AppointmentListFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();

        if (context != null && appointment != null) {
            // Cancel and modify open the same activity, told apart by its boolean argument; both
            // use request code 4, which onPostLoginActivityResult handles.
            fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, true), 4);
        }
    }

    private static void startModifyAppointment(AppointmentListFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();

        if (context != null && appointment != null) {
            fragment.startActivityForResult(CancelAppointmentActivity.createIntent(context, appointment, false), 4);
        }
    }

    private static void showAppointmentDetails(AppointmentListFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();

        if (context != null && appointment != null) {
            AppointmentDialogManager.showAppointmentInfo(context, appointment);
        }
    }

    private static void startEcheckin(AppointmentListFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();

        if (context == null) { return; }

        // Without a CSN the check-in link can't be built, so a generic server error toast is shown
        // instead.
        if (appointment == null || StringUtils.isNullOrEmpty(appointment.getContactSerialNumber())) {
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = ECheckInParameters.build(
                appointment.getContactSerialNumber(),
                false,
                appointment.getOrganizationInfo(),
                appointment.isEVisit(),
                appointment.isAdmission()
        );

        // The ECheckInParameters map becomes the query of the ECHECKIN deep link.
        String uri = DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params);
        DeepLinkLauncher.launchDeepLink(context, uri);
    }

    private static void startArrivalMonitoring(AppointmentListFragment fragment, Appointment appointment) {
        Context context = fragment.getContext();

        if (context == null || appointment == null) { return; }

        Intent arrivalMonitoringIntent = AppointmentLocationManager.createArrivalIntent(
                context,
                appointment.getContactSerialNumber(),
                MonitoredForArrivalAppointment.fromAppointment(appointment),
                SessionState.getCurrentPatientAccess(),
                false, true);
        // Started through the context rather than for a result, so no activity result comes back
        // to this fragment.
        context.startActivity(arrivalMonitoringIntent);
    }

    private static void updateLoadingState(AppointmentListFragment fragment, Boolean isEmpty, Boolean isLoading) {
        // The loading dialog shows only when isLoading is true and a context exists; a null or
        // false value, or a missing context, hides it.
        if (fragment.getContext() != null && isLoading != null && isLoading) {
            fragment.showLoadingDialog(fragment.getContext().getString(R.string.wp_generic_loading_info_message));
        } else {
            fragment.hideLoadingDialog();
        }
    }

    /**
     * The selection's wait list entry is copied onto the appointment itself before the intent is
     * built, so the details screen sees both; nothing opens when FutureAppointmentFragment is
     * unavailable or gives no intent.
     */
    private static void openFutureAppointment(AppointmentListFragment fragment, AppointmentListViewModel.FutureAppointmentSelection selection)
    {
        Context context = fragment.getContext();
        if (context == null || selection == null)
        {
            return;
        }

        Appointment appt = selection.appointment;
        appt.setWaitListEntry(selection.waitListEntry);

        if (FutureAppointmentFragment.isAvailable())
        {
            Intent intent = FutureAppointmentFragment.createIntentForAppointment(fragment.getContext(), appt);
            if (intent == null) { return; }

            fragment.startActivity(intent);
        }
    }

    /**
     * The checks run in this order: DXR, then the new visit details when PVD is enabled and
     * clinical information is available, then a mobile-optimized AVS with a CSN, then the visit
     * details deep link if allowed. For example, a non-DXR appointment with PVD off, AVS type
     * MobileOptimized and CSN "123" opens the mobile-optimized intent.
     */
    private void openAppointmentDetail(AppointmentListFragment fragment, Appointment appt) {

        Context context = fragment.getContext();

        if (appt == null || context == null) {
            return;
        }

        boolean isPastVisitDetailsEnabled = isPastVisitDetailsEnabled(appt);
        Intent intent = null;
        // DXR appointments use the organization's ID from getOrganizationInfo.
        if (appt.isDxrAppointment()) { // DXR appointment
            intent = AppointmentIntents.createDxrIntent(context,
                    appt.getReferenceId(),
                    appt.getOrganizationInfo().getOrganizationID());
        } else if (isPastVisitDetailsEnabled && appt.isClinicalInformationAvailable()) { // New visit details experience
            openVisitDetails(context, appt, false);
            return;
        } else if (appt.getAvsType() == Appointment.AvsType.MobileOptimized && !StringUtils.isNullOrEmpty(appt.getContactSerialNumber())) { // Mobile-optimized AVS
            intent = AppointmentIntents.createMobileOptimizedIntent(context,
                    appt.getOrganizationInfo(),
                    appt.getContactSerialNumber(),
                    appt.getVisitCategory() == Appointment.VisitCategory.PastAdmission,
                    appt.isClinicalInformationAvailable(),
                    appt.isNotesOnly(),
                    null);
        } else if (AppointmentDisplayManager.canOpenVisitDetails(appt)) { // Fall back to the visit details deep link
            // In this fallback, openVisitDetails switches to PAST_APPOINTMENT3 keyed by CSN when
            // clinical information is unavailable.
            openVisitDetails(context, appt, false);
            return;
        }

        if (intent == null) {
            return;
        }

        fragment.startActivity(intent);
    }

    /**
     * When PVD is enabled, the appointment always opens as a past admission with notes first.
     * Otherwise the past visit intent's fourth argument is true whenever the AVS type is not
     * MobileOptimized.
     */
    private void openPastAppointment(AppointmentListFragment fragment, Appointment appt) {
        if (appt == null || fragment.getContext() == null) {
            return;
        }

        if (isPastVisitDetailsEnabled(appt)) { // Open new visit details experience
            openVisitDetails(fragment.getContext(), appt, true);
        } else {
            fragment.startActivity(AppointmentIntents.createPastVisitIntent(fragment.getContext(),
                        appt.getOrganizationInfo(),
                        appt.getContactSerialNumber(),
                        appt.getAvsType() != Appointment.AvsType.MobileOptimized,
                        appt.getVisitCategory() == Appointment.VisitCategory.PastAdmission));
        }
    }

    private static void openAppointmentLink(AppointmentListFragment fragment, Appointment appt) {
        if (appt == null) {
            return;
        }

        // Only the first link is opened.
        if (!appt.getFeedbackQuestionnaireLinks().isEmpty())
        {
            // The list element is cast to String, so the first entry must be a deep link string.
            DeepLinkLauncher.launchDeepLink(fragment.getContext(), (String) appt.getFeedbackQuestionnaireLinks().get(0));
        }
    }

    /**
     * Only records the request; the alert refresh waits until onDestroy.
     */
    private void markPendingRefresh(AppointmentListFragment fragment) {
        reloadOnDestroy = true;
    }

    private void startScheduling()
    {
        Context context = getContext();
        if (context == null) { return; }

        // Only NATIVE and WEB scheduling types start anything; any other value leaves the button
        // click with no effect.
        SchedulingType schedulingType = AppointmentService.getSchedulingType();

        if (schedulingType == SchedulingType.NATIVE)
        {
            startActivity(ScheduleStartActivity.createIntent(context, ScheduleStartActivity.Origin.APPOINTMENTS_ACTIVITY));
        }
        else if (schedulingType == SchedulingType.WEB)
        {
            DeepLinkLauncher.launchDeepLink(context, DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, null));
        }
    }

    /**
     * Reads the CSN extra set by createIntentWithCsn and opens its future appointment screen,
     * passing along any just-scheduled details from the same intent.
     */
    private void openCsnFromIntent()
    {
        Activity activity = getActivity();
        if (activity == null) { return; }

        // If a CSN was passed in, open the appointment detail for the CSN
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // Get the CSN from the Intent, if any
        String csn = intent.getStringExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
        if (StringUtils.isNullOrEmpty(csn))
        {
            // No Csn to open, exit early
            return;
        }

        if (!FutureAppointmentFragment.isAvailable())
        {
            // Future appointment details are not available
            return;
        }

        JustScheduledDetails jsd = intent.getParcelableExtra("JustScheduledDetails#EXTRA_JUST_SCHEDULED_DETAILS");
        Intent showAppointIntent = FutureAppointmentFragment.createIntentForCsn(activity, csn, false, null, null, jsd);
        startActivity(showAppointIntent);
        // Opened once: a recreated list (e.g. after a rotation) does not open it again.
        intent.removeExtra("epic.mychart.android.library.AppointmentsActivity.EXTRAS_CSN");
    }

    private void hideScheduleButton()
    {
        scheduleButton.setVisibility(View.GONE);
        // Collapsing the footer removes the space reserved for the button so the list ends without
        // a gap.
        footerItem.setHeight(0);
    }

}
