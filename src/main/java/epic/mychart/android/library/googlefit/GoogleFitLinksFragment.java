/*
 * Shows the screen where the user links the app to Google Fit and manages that link. On creation
 * it loads GoogleFitInfo from the server if no instance exists yet and builds the Google sign-in
 * client; refreshUi then fills the per-type sync rows and the list of other linked devices.
 * Signing in runs startAuthFlow, then the sign-in activity, onActivityResult, handleSignInResult
 * and handleAccount, which may exchange the server auth code for tokens before updateConnectionUi
 * links or unlinks on the server. Row and Wi-Fi switches change selectedTypes, unselectedTypes and
 * wifiOnly, and ensureCredentials saves them with a fresh job bundle. A manual sync runs
 * GoogleFitSyncTask with GoogleFitSyncCallback, and every outcome reaches the host activity
 * through the one shared resultIntent.
 */
package epic.mychart.android.library.googlefit;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CurrentUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Handles the UI for linking the app to Google Fit
 */
public class GoogleFitLinksFragment extends BaseFragment {
    /**
     * Argument key read in onCreate into tryingSignIn.
     */
    private static final String EXTRAS_GOOGLE_FIT_TRY_SIGN_IN = "extras_google_fit_try_sign_in";
    /**
     * Value stored under the connection-status extra of resultIntent once the server unlink
     * succeeds; the connected value below is stored once the server link succeeds.
     */
    private static final int RESULT_CONNECTION_STATUS_NOT_CONNECTED = -1;
    private static final int RESULT_CONNECTION_STATUS_CONNECTED = 1;
    /**
     * Request code for the sign-in activity; onActivityResult handles only results carrying this
     * code.
     */
    private static final int GOOGLE_FIT_SIGN_IN_CODE = 1979;

    /**
     * Token fields are filled by the token exchange in handleAccount and reset by
     * clearStateFields; refreshToken falls back to the stored token in ensureCredentials and
     * startSyncNow.
     */
    private String accountEmail = "";
    private String refreshToken = "";
    private String accessToken = "";
    private long accessTokenExpiration = 0L;
    private String clientId = "", clientSecret = "";
    /**
     * Starts from the stored preference, is flipped by the data switch, and is written into the
     * job bundle as 1 or 0.
     */
    private boolean wifiOnly;

    /**
     * Set by onRelinkAccepted; handleAccount then revokes access instead of connecting, and the
     * revoke completion clears it and restarts the sign-in.
     */
    private boolean signInPending;
    private GoogleSignInOptions signInOptions;
    private GoogleSignInClient signInClient;
    /**
     * Set from the arguments or by the relink dialog; refreshUi treats it like an existing link,
     * then resets it so later refreshes don't sign in again.
     */
    private boolean tryingSignIn;

    private View syncingView;
    private TextView loadingText;
    private ProgressBar loadingProgress;
    private View linksRoot;
    private View linkContainer;
    private View signInContainer;
    private ImageView signInLogo;
    private TextView signInText;
    private TextView helpText;
    private ImageView profileImage;
    private ImageView connectingImage;
    private TextView mailText;
    private TextView patientNameText;
    private View dataSwitchRoot;
    private View dataSwitchContainer;
    private Switch dataSwitch;
    private TextView linkedRowsHeader;
    private LinearLayout linkedRowsRoot;
    private TextView lastSyncText;
    private LinearLayout linkedDevicesRoot;
    private TextView linkedDevicesHeader;

    /**
     * Server link id; while null or empty, updateConnectionUi in the connected case asks the
     * server to create a link.
     */
    private String linkedId;
    private GoogleFitHelper googleFitPreferences;
    /**
     * Row id to subtitle view, rebuilt by populateLinkedRows; diastolic has no entry because it
     * gets no row.
     */
    private final Map<Integer, TextView> linkedRowViews = new HashMap<>();
    /**
     * The row click handler keeps a row id in at most one of these two sets; unselectedTypes
     * becomes the disabled-rows array of the job bundle.
     */
    private final Set<Integer> selectedTypes = new HashSet<>();
    private final Set<Integer> unselectedTypes = new HashSet<>();
    /**
     * Mirrors the last setConnectedUi call; it chooses what a tap on the sign-in container does
     * and whether the sync menu item is added.
     */
    private boolean connected = false;
    /**
     * A single intent reused for every result handed to the host activity, so extras from earlier
     * steps stay in it.
     */
    private final Intent resultIntent = new Intent();
    /**
     * Set true after a successful server link and back to false by the sync callbacks; read
     * through isSyncing.
     */
    private boolean syncing;

    /**
     * Guards startSyncNow against starting a second sync, is cleared by the sync callbacks, and
     * chooses the accessibility description of the link container.
     */
    private boolean syncInProgressFlag;

    /**
     * Creates a new instance of GoogleFitLinksFragment whether it should try to sign in upon initialization of the
     * fragment.
     * @param tryToSignIn If set to true, the fragment will try to connect to the Google Fit API upon being loaded.
     * @return A new instance of GoogleFitLinksFragment.
     */
    public static GoogleFitLinksFragment newInstance(boolean tryToSignIn) {
        GoogleFitLinksFragment fragment = new GoogleFitLinksFragment();
        Bundle args = new Bundle();
        // Passing the flag in the arguments bundle instead of a field lets it come back when the
        // system recreates the fragment.
        args.putBoolean(EXTRAS_GOOGLE_FIT_TRY_SIGN_IN, tryToSignIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the sync item never appears.
        setHasOptionsMenu(true);

        // The client id must be read before buildSignInOptions, which passes it to
        // requestServerAuthCode.
        clientId = GoogleFitService.getClientId(getContext());
        clientSecret = GoogleFitService.getClientSecret(getContext());
        // googleFitPreferences must exist before loadGoogleFitInfo, which reads the stored linked
        // id from it.
        googleFitPreferences = new GoogleFitHelper(getContext());
        wifiOnly = googleFitPreferences.isWifiOnly();

        Bundle args = getArguments();
        if (args != null) {
            tryingSignIn = args.getBoolean(EXTRAS_GOOGLE_FIT_TRY_SIGN_IN);
        }

        // Load the Google Fit info if it hasn't been loaded yet
        if (GoogleFitInfo.getInstance() == null) {
            // The load is asynchronous and its callback calls refreshUi; when info already exists,
            // onViewCreated calls refreshUi instead.
            loadGoogleFitInfo();
        }

        // startAuthFlow and disconnectGoogleAccount both use the signInClient built here.
        buildSignInOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wp_gft_google_fit_links, container, false);

        syncingView = contentView.findViewById(R.id.wp_google_fit_syncing);
        loadingText = syncingView.findViewById(R.id.wp_loading_message);
        loadingProgress = syncingView.findViewById(R.id.Loading_Progress);
        linksRoot = contentView.findViewById(R.id.wp_google_fit_links_root);

        // With no info loaded or no sync types, the loading overlay stays up until refreshUi calls
        // showMainContent or the load fails.
        if (!hasSyncedTypes()) {
            showLoading();
        }

        signInContainer = contentView.findViewById(R.id.wp_google_fit_sign_in_container);
        signInLogo = contentView.findViewById(R.id.wp_google_sign_in_logo);
        signInText = contentView.findViewById(R.id.wp_google_sign_in_text);
        helpText = contentView.findViewById(R.id.wp_google_fit_help_text_view);
        // The off text is the default; updateConnectionUi swaps in the on text once connected.
        helpText.setText(getHelpTextOff());
        signInContainer.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // Taps disconnect when connected, and otherwise start the sign-in, possibly after the
            // existing-link dialog.
            if (connected) {
                confirmDisconnect();
            } else {
                confirmRelink();
            }
        }
        });
        profileImage = contentView.findViewById(R.id.wp_google_profile_image);
        connectingImage = contentView.findViewById(R.id.wp_google_mychart_connecting);
        // Scaling by -1 on both axes turns the arrow image 180 degrees for right-to-left layouts.
        if (LocaleUtil.isRightToLeft(getContext())) {
            connectingImage.setScaleX(-1);
            connectingImage.setScaleY(-1);
        }

        mailText = contentView.findViewById(R.id.wp_google_mail);
        patientNameText = contentView.findViewById(R.id.wp_patient_full_name);
        patientNameText.setText(SessionState.getCurrentPatientName());

        dataSwitchRoot = contentView.findViewById(R.id.wp_data_switch_root);
        dataSwitchContainer = contentView.findViewById(R.id.wp_data_switch_container);
        dataSwitch = contentView.findViewById(R.id.wp_data_switch);
        // A checked switch means sync only over Wi-Fi.
        dataSwitch.setChecked(wifiOnly);
        dataSwitchContainer.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // The new value is the inverse of the switch's current state, and ensureCredentials
            // saves it at once.
            wifiOnly = !dataSwitch.isChecked();
            dataSwitch.setChecked(wifiOnly);
            ensureCredentials();
        }
        });

        linkedRowsRoot = contentView.findViewById(R.id.wp_google_fit_linked_rows_root);
        linkedRowsHeader = contentView.findViewById(R.id.wp_google_fit_linked_rows_header);
        lastSyncText = contentView.findViewById(R.id.wp_google_fit_last_sync);
        linkedDevicesRoot = contentView.findViewById(R.id.wp_google_fit_linked_devices_root);
        linkedDevicesHeader = contentView.findViewById(R.id.wp_google_fit_linked_devices_header);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no theme, the colours from the layout stay as they are.
        if (theme != null) {
            contentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            linkedRowsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            linkedDevicesHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        linkContainer = contentView.findViewById(R.id.wp_google_fit_link_container);
        // The container is read as a single node whose description is chosen each time it is
        // queried, so it follows syncInProgressFlag.
        linkContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ViewCompat.setAccessibilityDelegate(linkContainer, new AccessibilityDelegateCompat() { @Override public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
            if (isSyncInProgress()) {
                accessibilityNodeInfo.setContentDescription(getString(R.string.wp_trackmyhealth_acc_healthapp_is_syncing, MyChartManager.getApplicationName(getContext())));
            }
            else {
                accessibilityNodeInfo.setContentDescription(getString(R.string.wp_trackmyhealth_acc_healthapp_sync, MyChartManager.getApplicationName(getContext())));
            }
        }
        });

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The sync item is added only while connected, and the findItem check keeps a second copy
        // from being inflated; updateConnectionUi invalidates the menu so this runs again after a
        // connection change.
        if (connected && menu.findItem(R.id.wp_gft_sync_now) == null) {
            inflater.inflate(R.menu.wp_gft_sync, menu);
        }
        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.applyThemeToMenu(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.wp_gft_sync_now) {
            // false makes this a non-manual sync: the callbacks restore the main content, report
            // with a Snackbar and leave the activity open.
            startSyncNow(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        // When info is not loaded yet, the load callback in loadGoogleFitInfo calls refreshUi
        // later instead.
        if (info == null) {
            return;
        }
        refreshUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_FIT_SIGN_IN_CODE) {
            // A failed sign-in shows up as the ApiException thrown by getResult in
            // handleSignInResult.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * A helper that builds the extras bundle for the job scheduler which sets the periodic background job.
     * @return Bundle to be used in the job scheduler.
     */
    private PersistableBundle buildSyncJobBundle() {
        // Every value comes from the current fields, so linkedId and refreshToken must be set
        // before this is built.
        PersistableBundle retVal = new PersistableBundle();
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkedId);
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", refreshToken);
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", clientId);
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", clientSecret);
        // GoogleFitInfo must already be loaded, or this dereferences null.
        retVal.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", GoogleFitInfo.getInstance().getMaxSyncDays());

        int[] enabledArray = getSelectedRows();
        // The array keys are left out when a set is empty, because toIntArray returns null for an
        // empty set.
        if (enabledArray != null && enabledArray.length > 0) {
            retVal.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledArray);
        }

        int[] disabledArray = getDisabledRows();
        if (disabledArray != null && disabledArray.length > 0) {
            retVal.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledArray);
        }
        // Stored as an int: 1 for Wi-Fi only, 0 otherwise.
        retVal.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", wifiOnly ? 1 : 0);

        // Unit pairs joined by colons; see buildUnitString.
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", buildUnitString());
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", CustomStrings.getOrgId());
        retVal.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", SessionState.getCurrentAccountId());

        return retVal;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed; true lets handleAccount
            // exchange the server auth code for tokens.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleAccount(account, true);
        } catch (ApiException e) {
            // The fragment may have been detached while the sign-in activity was showing, so the
            // toast needs a context check.
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_google_fit_sign_in_fail_message, Toast.LENGTH_SHORT).show();
            }
            Log.e("MyChartError", e.toString());
        }
    }
    /**
     * Clears local settings and marks a relink, so after the sign-in handleAccount revokes access
     * first and the revoke completion starts the sign-in again.
     */
    private void onRelinkAccepted() {
        googleFitPreferences.clear();
        signInPending = true;
        startAuthFlow();
    }
    private void confirmRelink() {
        // The dialog appears only when this device is not linked but an existing link is reported;
        // only the positive button acts, and the negative button or a dismiss leaves things
        // unchanged.
        if (!googleFitPreferences.isLinked() && googleFitPreferences.hasExistingLink()) {
            String title = getString(R.string.wp_google_fit_existing_title);
            String message = getString(R.string.wp_google_fit_existing_message, SessionState.getPatientUsername(), SessionState.getWebServer().getOrganizationName());
            String positive = getString(R.string.wp_google_fit_existing_positive_button);
            String negative = getString(R.string.wp_google_fit_existing_negative_button);

            DialogHelper.showConfirmationDialog(getContext(), title, message, positive, negative, new DialogHelper.ConfirmListener() {@Override
            public void onNegativeClick(DialogInterface dialog, int which) { } @Override
            public void onPositiveClick(DialogInterface dialog, int which) {onRelinkAccepted();} @Override
            public void onDismiss(DialogInterface dialog) { } });
        }
        else {
            startAuthFlow();
        }
    }

    /**
     * Disconnects the Google account and, if a relink is pending, starts the sign-in again.
     */
    void disconnectGoogleAccount() {
        // Local settings are cleared before the revoke, whatever the revoke's outcome.
        googleFitPreferences.clear();
        Task<Void> revokeTask = signInClient.revokeAccess();

        // Registering with the activity ties the listener to that activity's lifecycle, so it is
        // removed if the activity stops before the revoke completes.
        revokeTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Passing false unlinks on the server when a linked id is known, without
                    // saving link info.
                    updateConnectionUi(false, false);
                    clearStateFields();
                    if (signInPending) {
                        signInPending = false;
                        startAuthFlow();
                    }
                } else {
                    // On a failed revoke only the content is made visible again; the connected UI
                    // and the fields stay as they were.
                    linksRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void confirmDisconnect() {
        // The message names the brand and the current patient; only the positive button
        // disconnects.
        String title = getString(R.string.wp_google_fit_disconnect_title);
        String message = getString(R.string.wp_google_fit_disconnect_message,
                SessionState.getWebServer().getMyChartBrandName(), SessionState.getCurrentPatientName());
        String positive = getString(R.string.wp_google_fit_disconnect_positive_button);
        String negative = getString(R.string.wp_google_fit_disconnect_negative_button);
        DialogHelper.showConfirmationDialog(getContext(), title, message, positive, negative, new DialogHelper.ConfirmListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                disconnectGoogleAccount();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Populate the linked rows for the data types that can be synced
     */
    private void populateLinkedRows() {
        // The map is emptied first so later subtitle updates never reach views from an earlier
        // population.
        linkedRowViews.clear();
        // Nothing is built while detached from the activity.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        GoogleFitInfo info = GoogleFitInfo.getInstance();
        // Assumes GoogleFitInfo is loaded; refreshUi runs only after it is.
        int[] syncEnabledTypes = info.getSyncEnabledTypes();
        if (syncEnabledTypes == null || syncEnabledTypes.length == 0) {
            return;
        }

        for (int rowId : syncEnabledTypes) {
            FlowsheetDataType type = FlowsheetDataType.toDataType(rowId);
            // Types without an icon get no row either; the systolic row stands for blood pressure
            // and switches diastolic with it.
            if (type == FlowsheetDataType.DIASTOLIC || type.getImageResourceId() == 0) {
                continue; // we don't want to handle diastolic at the root level
            }

            LinearLayout child = (LinearLayout) inflater.inflate(R.layout.wp_gft_linked_row_cell, linkedRowsRoot, false);
            ImageView icon = child.findViewById(R.id.wp_google_fit_connected_row_image);
            icon.setImageResource(type.getImageResourceId());
            TextView name = child.findViewById(R.id.wp_google_fit_linked_row_title);
            String typeName = type.getName(getContext());
            if (type == FlowsheetDataType.SYSTOLIC) {
                typeName = getContext().getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure);
            }
            name.setText(typeName);
            TextView subtitle = child.findViewById(R.id.wp_google_fit_linked_row_subtitle);
            linkedRowViews.put(rowId, subtitle);

            final Switch rowSwitch = child.findViewById(R.id.wp_google_fit_row_switch);
            // The starting state comes from selectedTypes, which refreshUi fills through
            // loadSelectedTypes before this runs.
            rowSwitch.setChecked(selectedTypes.contains(rowId));

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: a checked systolic row is tapped, newValue is false, so systolic
                    // and diastolic both leave selectedTypes and join unselectedTypes.
                    boolean newValue = !rowSwitch.isChecked();
                    rowSwitch.setChecked(newValue);
                    if (newValue) {
                        selectedTypes.add(rowId);
                        unselectedTypes.remove(rowId);

                        // Systolic and diastolic are turned on together
                        if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.SYSTOLIC) {
                            int diastolic = FlowsheetDataType.DIASTOLIC.getValue();
                            selectedTypes.add(diastolic);
                            unselectedTypes.remove(diastolic);
                        } else if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.DIASTOLIC) {
                            int systolic = FlowsheetDataType.SYSTOLIC.getValue();
                            selectedTypes.add(systolic);
                            unselectedTypes.remove(systolic);
                        }
                    }
                    else {
                        selectedTypes.remove(rowId);
                        unselectedTypes.add(rowId);

                        // Systolic and diastolic are turned off together
                        if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.SYSTOLIC) {
                            int diastolic = FlowsheetDataType.DIASTOLIC.getValue();
                            selectedTypes.remove(diastolic);
                            unselectedTypes.add(diastolic);
                        } else if (FlowsheetDataType.toDataType(rowId) == FlowsheetDataType.DIASTOLIC) {
                            int systolic = FlowsheetDataType.SYSTOLIC.getValue();
                            selectedTypes.remove(systolic);
                            unselectedTypes.add(systolic);
                        }
                    }

                    // Every toggle is saved at once, because saveLinkInfo rebuilds the job bundle
                    // from the two sets.
                    ensureCredentials();
                }
            });

            // When no reading time above 0 is found, the subtitle keeps its text from the layout.
            long lastReadingTime = GoogleFitSyncTask.getLastReadingTime(linkedId, rowId);
            if (lastReadingTime > 0) {
                subtitle.setText(getString(
                        R.string.wp_google_fit_linked_rows_has_readings,
                        DateUtil.formatDate(getContext(), new Date(lastReadingTime), DateUtil.DateFormatType.DATETIME)));
            }

            linkedRowsRoot.addView(child);
        }
    }

    private void populateLinkedDevices() {
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        List<LinkedDevice> devices = info.getLinkedDevices();
        // With no other devices, the device section is left as it is in the layout.
        if (devices.isEmpty()) {
            return;
        }
        linkedDevicesRoot.setVisibility(View.VISIBLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Walking from the last index down adds the rows in reverse list order.
        for (int i = devices.size() - 1; i >= 0; i--) {
            final LinkedDevice device = devices.get(i);
            LinearLayout child = (LinearLayout) inflater.inflate(R.layout.wp_gft_linked_device_cell, linkedDevicesRoot, false);
            ImageView icon = child.findViewById(R.id.wp_google_fit_linked_device_image);
            // Android devices keep the icon set in the layout.
            if (!device.isAndroid()) {
                icon.setImageResource(R.drawable.wp_gft_linked_device_ios);
            }
            TextView name = child.findViewById(R.id.wp_google_fit_linked_device_title);
            name.setText(device.getName());

            String deviceType = device.getDeviceType();
            // A subtitle is shown only for non-Android devices that report a device type.
            if (!device.isAndroid() && !StringUtils.isNullOrEmpty(deviceType)) {
                TextView subtitle = child.findViewById(R.id.wp_google_fit_linked_device_subtitle);
                subtitle.setText(deviceType);
                subtitle.setVisibility(View.VISIBLE);
            }

            ImageButton unlinkButton = child.findViewById(R.id.wp_google_fit_unlink);
            // The listener keeps the fragment, the device and its row, which the confirm dialog
            // later hands to removeOtherConnection.
            unlinkButton.setOnClickListener(new OtherConnectionUnlinkListener(this, device, child));

            linkedDevicesRoot.addView(child);
        }
    }

    private void refreshUi() {
        // Must run before populateLinkedRows so each row switch starts in the right state.
        loadSelectedTypes();
        populateLinkedRows();

        // A pending sign-in shows the connected UI before any sign-in result arrives.
        if (googleFitPreferences.isLinked() || tryingSignIn) {
            setConnectedUi(true);
            if (googleFitPreferences.isLinked() && tryingSignIn) {
                // When already linked, this saves the settings again using the stored token and
                // linked id.
                ensureCredentials();
            }
            // Reset so that later refreshes, such as from the relink dialog, don't start another
            // sign-in.
            tryingSignIn = false;

            // Either reuses the last signed-in account or launches the sign-in activity; see
            // startAuthFlow.
            startAuthFlow();
        }
        else {
            setConnectedUi(false);
        }

        populateLinkedDevices();
        // Hides the loading overlay shown by onCreateView.
        showMainContent();
    }

    private void startSync(boolean isSyncNow) {
        final View view = getView();
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        // The network argument is passed as null here. The callback receives the view taken when the
        // sync started.
        GoogleFitSyncTask syncTask = new GoogleFitSyncTask(getContext(), CustomStrings.getOrgId(), linkedId, refreshToken,
                clientId, clientSecret, info.getMaxSyncDays(), getSelectedRows(), info.getUnits(), null,
                new GoogleFitSyncCallback(this, isSyncNow, view));
        // The selected rows go in as an array, or as null when no type is selected.
        syncTask.execute();
    }

    /**
     * Refreshes the linked row subtitles and the last sync text
     */
    void refreshLinkedSubtitles() {
        // Called after linking and after each upload result.
        updateRowSubtitles();
        updateLastSyncText();
    }

    /**
     * Updates the last sync text.
     */
    void updateLastSyncText() {
        // Nothing is updated once the fragment is detached.
        if (getContext() == null) {
            return;
        }
        long lastSyncTime = GoogleFitSyncTask.getLastSyncTime(linkedId);
        // A time of 0 or less means no sync has been recorded, so the line is hidden.
        if (lastSyncTime > 0) {
            String dateTimeString = DateUtil.formatDate(getContext(), new Date(lastSyncTime), DateUtil.DateFormatType.DATETIME);
            lastSyncText.setText(getString(R.string.wp_google_fit_last_sync_date_time, dateTimeString));
            lastSyncText.setVisibility(View.VISIBLE);
        } else {
            lastSyncText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the row subtitles, showing the time of the last reading associated with that row.
     */
    private void updateRowSubtitles() {
        if (getContext() == null) {
            return;
        }
        // Assumes GoogleFitInfo is loaded.
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        // This lookup is null for rows that have no view, such as diastolic, which are skipped.
        for (int rowId : info.getSyncEnabledTypes()) {
            TextView subtitle = linkedRowViews.get(rowId);
            long lastReadingTime = GoogleFitSyncTask.getLastReadingTime(linkedId, rowId);
            // Rows with no recorded reading keep their current subtitle.
            if (subtitle != null && lastReadingTime > 0) {
                subtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings,
                        DateUtil.formatDate(getContext(), new Date(lastReadingTime), DateUtil.DateFormatType.DATETIME)));
            }
        }
    }

    // region User Prompting
    private void showFirstTimePrompt() {
        // The user prefix makes this flag per user; it defaults to true, so the message shows once
        // and is then stored as false.
        String prefKey = AppPreferences.getUserPrefix() + "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";
        if (AppPreferences.getBoolean(prefKey, true)) {
            String firstTimeMessage = getString(R.string.wp_google_fit_sync_enabled,
                    getString(R.string.wp_google_fit_data_switch_text));
            DialogHelper.showMessage(getContext(), firstTimeMessage);
            AppPreferences.putBoolean(prefKey, false);
        }
    }
    /**
     * The loading, failed and syncing states all use the same overlay and hide the main content;
     * they differ only in the progress bar and message.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.wp_generic_loading_message);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }
    /**
     * The progress bar is hidden and nothing in this fragment leaves this state, so the message
     * stays on screen.
     */
    private void showLoadFailed() {
        loadingProgress.setVisibility(View.GONE);
        loadingText.setText(R.string.wp_generic_data_cannot_be_loaded_message);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }
    private void showSyncing() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.wp_google_fit_syncing);
        syncingView.setVisibility(View.VISIBLE);
        linksRoot.setVisibility(View.GONE);
    }
    /**
     * Also called by the sync callbacks after a non-manual sync.
     */
    void showMainContent() {
        syncingView.setVisibility(View.GONE);
        linksRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Helps the UI determine whether or not the main content needs to be shown.
     */
    private boolean hasSyncedTypes() {
        // Returns false while GoogleFitInfo is not loaded, which makes onCreateView show the
        // loading overlay.
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        if (info == null) {
            return false;
        }
        int[] syncedTypes = info.getSyncEnabledTypes();
        return syncedTypes != null && syncedTypes.length > 0;
    }
    // endregion

    /**
     * A helper that takes in a set of row data types and returns them as an array.
     * @param rows Set of row data types that will be turned into the equivalent integer array.
     * @return Array of the data type integer values, or null if the set is empty.
     */
    private int[] toIntArray(Set<Integer> rows) {
        int[] retVal;

        // Callers get null for an empty set, which buildSyncJobBundle checks before storing an
        // array.
        if (rows.isEmpty()) {
            retVal = null;
        } else {
            retVal = new int[rows.size()];
            int index = 0;
            // The order follows the set's iteration order: {3, 7} may give [3, 7] or [7, 3].
            for (int i : rows) {
                retVal[index] = i;
                index++;
            }
        }
        return retVal;
    }

    private int[] getSelectedRows() {
        return toIntArray(selectedTypes);
    }

    private int[] getDisabledRows() {
        return toIntArray(unselectedTypes);
    }

    // region Auth & Connect Helpers
    /**
     * Handles the signed-in Google account.
     */
    private void handleAccount(GoogleSignInAccount account, boolean showPrompt) {
        // An account without an Android account object is treated as not connected.
        if (account.getAccount() == null) {
            setConnectedUi(false);
            linksRoot.setVisibility(View.VISIBLE);
            return;
        }

        // During a relink this sign-in is not used; access is revoked first, and the revoke
        // completion signs in again.
        if (signInPending) {
            disconnectGoogleAccount();
            return;
        }

        accountEmail = account.getEmail();

        String authCode = account.getServerAuthCode();
        // Tokens are exchanged only for a fresh sign-in that returned an auth code; a reused
        // account goes straight to the connected UI without saving link info.
        if (showPrompt && !StringUtils.isNullOrEmpty(authCode)) {
            GoogleFitService.requestTokens(getContext(), CustomStrings.getOrgId(), clientId, clientSecret, authCode,
                    new GoogleFitService.TokenCallback() {
                        // Connected
                        @Override
                        public void onTokenReceived(AccessToken token) {
                            refreshToken = token.getRefreshToken();
                            accessToken = token.getAccessToken();
                            accessTokenExpiration = token.getExpiration();
                            // true saves link info once a linked id is known.
                            updateConnectionUi(true, true);
                        }

                        @Override
                        public void onFailed() {
                            // After the error alert, dismissing it closes the activity.
                            DialogHelper.showAlert(GoogleFitLinksFragment.this.getContext(), 0, R.string.wp_generic_servererror, 0,
                                    new DialogHelper.AlertListener() { @Override public void onClick(DialogInterface dialog, int which) {}
                                                           @Override public void onDismiss(DialogInterface dialog) {getActivity().finish();
                                    }
                                    });
                        }
                    });
        }
        else {
            updateConnectionUi(true, false);
        }
    }

    /**
     * Starts the login to Google Fit. If an account is already signed in, linked and has a stored refresh token,
     * that account is used directly; otherwise the user is asked to sign in.
     */
    private void startAuthFlow() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        boolean isAuthed = googleFitPreferences.isLinked();
        boolean hasRefreshToken = !StringUtils.isNullOrEmpty(googleFitPreferences.getRefreshToken());

        // All three conditions must hold: for example, an account that is still signed in but has
        // no stored refresh token is sent through the sign-in again, which returns a new auth code
        // to exchange.
        if (account != null && isAuthed && hasRefreshToken) {
            handleAccount(account, false);
        } else {
            Intent signInIntent = signInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_FIT_SIGN_IN_CODE);
        }
    }

    private void clearStateFields() {
        accountEmail = "";
        refreshToken = "";
        accessToken = "";
        accessTokenExpiration = 0;
    }

    private void buildSignInOptions() {
        // requestScopes takes one scope and then varargs, so the loop splits the list: for scopes
        // A, B and C, initialScope is A and scopeArray is [B, C].
        List<GoogleFitScope> enabledTypes = GoogleFitScope.getEnabledScopes();

        Scope initialScope = null;
        // The first scope goes into initialScope and the rest fill this array, so the size is count
        // minus one. An empty scope list would throw here on the negative size.
        Scope[] scopeArray = new Scope[enabledTypes.size() - 1];
        int index = 0;
        for (GoogleFitScope type : enabledTypes) {
            if (initialScope == null) {
                initialScope = new Scope(type.getScope());
                continue;
            }

            scopeArray[index] = new Scope(type.getScope());
            index++;
        }

        // requestServerAuthCode with true asks for a code that can be exchanged for a refresh
        // token, which handleAccount does through GoogleFitService.requestTokens.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(initialScope, scopeArray)
                .requestEmail()
                .requestServerAuthCode(clientId, true)
                .build();
        // The same client later gives the sign-in intent and revokes access.
        signInClient = GoogleSignIn.getClient(getContext(), signInOptions);
    }
    // endregion

    /**
     * Updates the settings, refreshing the UI accordingly.
     * @param connectedNow true if the app is connected to Google Fit
     */
    private void updateConnectionUi(boolean connectedNow, boolean saveGoogleInfo) {
        setConnectedUi(connectedNow);
        linksRoot.setVisibility(View.VISIBLE);
        // Assumes GoogleFitInfo is loaded.
        GoogleFitInfo info = GoogleFitInfo.getInstance();

        if (connectedNow) {
            helpText.setText(getHelpTextOn());
            connectingImage.setImageResource(R.drawable.wp_gft_arrow);
            mailText.setText(accountEmail);
            dataSwitchRoot.setVisibility(View.VISIBLE);

            // When the server already reports a linked, connected status, the stored linked id is
            // reused and the server link call below is skipped.
            if (info.getStatus().isLinked() && info.getStatus().isConnected()) {
                linkedId = googleFitPreferences.getLinkedId();
                if (!StringUtils.isNullOrEmpty(linkedId)) {
                    refreshLinkedSubtitles();

                    // Update the last user with rows
                    AppPreferences.putString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", CustomStrings.getOrgId() + SessionState.getCurrentAccountId());

                    if (saveGoogleInfo) {
                        saveLinkInfo();
                    }

                    linkedRowsRoot.setVisibility(View.VISIBLE);
                    showFirstTimePrompt();
                }
            }

            // The link is requested when no linked id is known, either because the status was not
            // linked or because no id was stored; INVISIBLE hides the rows but keeps their space
            // until the result arrives.
            if (StringUtils.isNullOrEmpty(linkedId)) {
                linkedRowsRoot.setVisibility(View.INVISIBLE);
                GoogleFitService.link(new GoogleFitService.LinkCallback() {
                    @Override
                    public void onError(WebServiceError error) {
                        linkedRowsRoot.setVisibility(View.VISIBLE);
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String linkedId) {
                        try {
                            // The access token is saved under the new linkedId, where the sync
                            // looks for it. A failure here is handed to SyncErrorHandler, and
                            // linking goes on.
                            GoogleFitService.saveAccessToken(linkedId, accessToken, accessTokenExpiration);
                        }
                        catch (Exception e) {
                            Optional.ofNullable(getContext()).ifPresent(SyncErrorHandler::handleError);
                        }

                        // The parameter hides the field, so the field is named through the outer
                        // instance.
                        GoogleFitLinksFragment.this.linkedId = linkedId;
                        refreshLinkedSubtitles();

                        // Set true here and set back to false by startSyncNow.
                        AppPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", true);
                        AppPreferences.putString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", CustomStrings.getOrgId() + SessionState.getCurrentAccountId());

                        info.getStatus().setLinked(true);
                        info.getStatus().setConnected(true);

                        // Tells the host activity that the account is now connected.
                        resultIntent.putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", RESULT_CONNECTION_STATUS_CONNECTED);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        syncing = true;
                        // Runs after linkedId is set, so the saved job bundle carries the new id.
                        saveLinkInfo();

                        linkedRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePrompt();

                        signInText.setText(R.string.wp_disconnect_from_google_fit);
                    }
                });
            }
        } else {
            // Disconnecting clears local settings before any server call.
            googleFitPreferences.clear();
            helpText.setText(getHelpTextOff());
            connectingImage.setImageResource(R.drawable.wp_gft_arrow_dotted);
            mailText.setText(R.string.wp_google_fit_name);
            dataSwitchRoot.setVisibility(View.GONE);

            profileImage.setImageResource(R.drawable.wp_gft_device);

            // The server unlink is requested only when a linked id is known; CurrentUser's account
            // id identifies the link.
            if (!StringUtils.isNullOrEmpty(linkedId)) {
                GoogleFitService.unlink(CurrentUser.getAccountId(), new GoogleFitService.LinkCallback() {
                    @Override
                    public void onError(WebServiceError error) {
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String linkedId) {
                        GoogleFitLinksFragment.this.linkedId = null;

                        AppPreferences.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");

                        info.getStatus().setLinked(false);
                        info.getStatus().setConnected(false);

                        resultIntent.putExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", RESULT_CONNECTION_STATUS_NOT_CONNECTED);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);

                        signInText.setText(R.string.wp_sign_in_with_google);
                    }
                });
            }

            // Rows are hidden right away, without waiting for the server unlink.
            linkedRowsRoot.setVisibility(View.GONE);
        }

        // Rebuilds the menu so the sync item follows the connection, and hands the current result
        // to the host even when no extras changed.
        getActivity().invalidateOptionsMenu();
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    private void setConnectedUi(boolean isConnected) {
        // The connected field decides what a tap on the sign-in container does and whether the
        // sync item is added to the menu.
        connected = isConnected;

        if (isConnected) {
            signInText.setText(R.string.wp_disconnect_from_google_fit);
            signInLogo.setVisibility(View.GONE);
        } else {
            signInText.setText(R.string.wp_sign_in_with_google);
            signInLogo.setVisibility(View.VISIBLE);
        }
    }

    private void saveLinkInfo() {
        // Saves a snapshot of the current fields, so it must run again after every change to rows,
        // Wi-Fi or link.
        googleFitPreferences.saveSettings(wifiOnly, buildSyncJobBundle());
    }

    private void ensureCredentials() {
        // Values already in memory win; stored values fill only empty fields.
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            refreshToken = googleFitPreferences.getRefreshToken();
        }

        if (StringUtils.isNullOrEmpty(linkedId)) {
            linkedId = googleFitPreferences.getLinkedId();
        }

        saveLinkInfo();
    }

    void removeOtherConnection(final LinkedDevice deviceInfo, final LinearLayout viewToRemove) {
        // This is the shared info's own list, so removing a device also changes what
        // populateLinkedDevices shows later.
        final List<LinkedDevice> linkedDevices = GoogleFitInfo.getInstance().getLinkedDevices();

        // The row animates away at once, without waiting for the server. On error the list and the
        // result stay as they were, and the user is told that the device was not unlinked.
        GoogleFitService.unlink(deviceInfo.getAccountId(), new GoogleFitService.LinkCallback() {
            @Override
            public void onError(WebServiceError error) {
                onWebServiceTaskFailed(error, true);
            }

            @Override
            public void onSuccess(String linkedId) {
                linkedDevices.remove(deviceInfo);
                // A copy of the remaining devices is handed to the host activity.
                resultIntent.putParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS", new ArrayList<>(linkedDevices));
                getActivity().setResult(Activity.RESULT_OK, resultIntent);

                // The header is hidden once the last device is removed.
                if (linkedDevices.isEmpty()) {
                    linkedDevicesHeader.setVisibility(View.GONE);
                }
            }
        });
        // The row slides left by its own width over 500 ms and is then removed from the container.
        viewToRemove.animate()
                .translationXBy(-viewToRemove.getWidth())
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        linkedDevicesRoot.removeView(viewToRemove);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Both help texts insert the app name into their string resource.
     */
    private String getHelpTextOn() {
        return getString(R.string.wp_connect_to_google_fit_help_text_on, MyChartManager.getApplicationName(getContext()));
    }

    private String getHelpTextOff() {
        return getString(R.string.wp_connect_to_google_fit_help_text_off, MyChartManager.getApplicationName(getContext()));
    }

    private void loadGoogleFitInfo() {
        // When the service is unavailable, the failed message shows and refreshUi never runs.
        if (GoogleFitService.isAvailable()) {
            GoogleFitService.loadInfo(googleFitPreferences.getLinkedId(), new GoogleFitService.InfoCallback() {
                @Override
                public void onError(WebServiceError error) {
                    showLoadFailed();
                }

                @Override
                public void onInfoLoaded(final GoogleFitInfo info) {
                    // Stored as the current info before anything else reads it.
                    GoogleFitInfo.setCurrentInfo(info);

                    final String currentUser = CurrentUser.getAccountId();
                    boolean currentUserFound = false;
                    // The current user's own entry is taken out so only other devices are listed;
                    // the loop stops at the first match.
                    for (int i = 0; i < info.getLinkedDevices().size(); i++) {
                        if (currentUser.equals(info.getLinkedDevices().get(i).getAccountId())) {
                            info.getLinkedDevices().remove(i);
                            currentUserFound = true;
                            break;
                        }
                    }

                    // The server lists this user but this device is not linked, so the server link
                    // is removed with its result ignored; in the opposite case only the local
                    // settings are cleared.
                    if (currentUserFound && !googleFitPreferences.isLinked()) {
                        GoogleFitService.unlink(currentUser, null);
                        AppPreferences.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                    } else if (!currentUserFound && googleFitPreferences.isLinked()) {
                        googleFitPreferences.clear();
                    }

                    if (info.isAvailable()) {
                        final String loadedLastUserKey = AppPreferences.getString("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER", "");
                        final String currentUserKey = CustomStrings.getOrgId() + SessionState.getCurrentAccountId();
                        // When the last linked user matches this org and account but the device is
                        // not linked, the user is asked to relink; the key is removed first so the
                        // question comes only once.
                        if (!googleFitPreferences.isLinked() && loadedLastUserKey.equals(currentUserKey)) {
                            AppPreferences.remove("epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER");
                            DialogHelper.showConfirmation(getContext(), 0, R.string.wp_google_fit_upgrade_app_relink,
                                    R.string.wp_google_fit_upgrade_app_relink_positive, R.string.wp_google_fit_upgrade_app_relink_negative, new DialogHelper.ConfirmListener() {
                                        @Override
                                        public void onNegativeClick(DialogInterface dialog, int which) {
                                            tryingSignIn = false;
                                            refreshUi();
                                        }

                                        @Override
                                        public void onPositiveClick(DialogInterface dialog, int which) {
                                            // true makes refreshUi show the connected UI and start
                                            // the sign-in.
                                            tryingSignIn = true;
                                            refreshUi();
                                        }

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            refreshUi();
                                        }
                                    });
                        } else {
                            refreshUi();
                        }

                    } else {
                        // Info that reports itself unavailable leaves the failed message showing.
                        showLoadFailed();
                    }
                }
            });
        }
        else {
            showLoadFailed();
        }
    }

    private void loadSelectedTypes() {
        GoogleFitInfo info = GoogleFitInfo.getInstance();
        int[] syncEnabledTypes = info.getSyncEnabledTypes();
        // With no sync types, both sets keep their previous contents.
        if (syncEnabledTypes == null || syncEnabledTypes.length == 0) {
            return;
        }

        selectedTypes.clear();
        unselectedTypes.clear();
        // The saved disabled rows are read here and cleared at the end, so they affect only this
        // load.
        Set<Integer> disabledRows = loadDisabledRows();
        if (googleFitPreferences.isLinked()) {
            // The stored disabled types: a row in them, or in the saved disabled rows, starts
            // unselected.
            int[] disabledTypes = googleFitPreferences.getDisabledTypes();
            // Example: sync types {1, 2, 3}, saved disabled rows {2} and stored disabled types [3]
            // give selected {1} and unselected {2, 3}.
            for (int rowId : syncEnabledTypes) {
                if (disabledRows.contains(rowId) || containsInt(rowId, disabledTypes)) {
                    unselectedTypes.add(rowId);
                }
                else {
                    selectedTypes.add(rowId);
                }
            }
        }
        else {
            // When not linked, every sync type starts selected.
            for (int rowId : syncEnabledTypes) {
                selectedTypes.add(rowId);
            }
        }
        clearDisabledRows();
    }

    private boolean containsInt(int val, int[] rows) {
        // A null or empty array contains nothing.
        if (rows == null || rows.length == 0) {
            return false;
        }

        for (int row : rows) {
            if (row == val) {
                return true;
            }
        }
        return false;
    }

    private String buildUnitString() {
        StringBuilder retVal = new StringBuilder();

        boolean firstPass = true;
        Map<Integer, String> units = GoogleFitInfo.getInstance().getUnits();
        // Pairs are id:unit and are also joined by colons: units {5: "kg", 9: "cm"} give
        // "5:kg:9:cm", in the map's iteration order.
        for (int id : units.keySet()) {
            if (firstPass) {
                firstPass = false;
            } else {
                retVal.append(":");
            }

            retVal.append(id)
                    .append(":")
                    .append(units.get(id));
        }

        return retVal.toString();
    }

    /**
     * Used as the types text in the upload call; for example, systolic and diastolic give their
     * enum names joined by ", ", in set order.
     */
    String getSelectedTypesString() {
        if (selectedTypes.isEmpty()) {
            return "";
        }
        boolean firstPass = true;
        StringBuilder retVal = new StringBuilder();
        for (int type : selectedTypes) {
            if (firstPass) {
                firstPass = false;
            } else {
                retVal.append(", ");
            }

            retVal.append(FlowsheetDataType.toDataType(type).name());
        }

        return retVal.toString();
    }

    private static String getDisabledRowsKey() {
        // The user prefix keeps each user's disabled rows separate.
        return AppPreferences.getUserPrefix() + "disabledrows";
    }

    public static void saveDisabledRows(Set<Integer> rows) {
        // A null or empty set writes nothing, so any previously saved value stays in place.
        if (rows == null || rows.isEmpty()) {
            return;
        }

        boolean firstPass = true;
        StringBuilder disabledRowsString = new StringBuilder();
        // Example: {4, 8} is saved as "4,8", in set order.
        for (int row : rows) {
            if (firstPass) {
                firstPass = false;
            }
            else {
                disabledRowsString.append(",");
            }
            disabledRowsString.append(row);
        }

        AppPreferences.putString(getDisabledRowsKey(), disabledRowsString.toString());
    }

    public static Set<Integer> loadDisabledRows() {
        Set<Integer> retVal = new HashSet<>();

        String disabledRows = AppPreferences.getString(getDisabledRowsKey(), "");
        if (StringUtils.isNullOrEmpty(disabledRows)) {
            return retVal;
        }

        // Pieces that don't parse are skipped: "4,,x,8" loads as {4, 8}.
        for (String strId : disabledRows.split(",")) {
            try {
                retVal.add(Integer.parseInt(strId));
            }
            catch (NumberFormatException ex) {
                continue;
            }
        }

        return retVal;
    }
    public static void clearDisabledRows() {
        AppPreferences.remove(getDisabledRowsKey());
    }

    public boolean isSyncing() {
        return syncing;
    }
    protected boolean isSyncInProgress() {
        return syncInProgressFlag;
    }

    String getLinkedId() {
        return linkedId;
    }

    boolean isWifiOnly() {
        return wifiOnly;
    }

    Intent getResultIntent() {
        return resultIntent;
    }

    void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    void setSyncInProgress(boolean syncInProgress) {
        syncInProgressFlag = syncInProgress;
    }

    /**
     * Manually start sync
     */
    public void startSyncNow(boolean nonBackgroundTask) {
        // A second request while a sync is running is ignored; the sync callbacks clear the flag.
        if (syncInProgressFlag) {
            return;
        }
        syncInProgressFlag = true;
        AppPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
        showSyncing();
        // Overrides the GONE set by showSyncing with INVISIBLE.
        linksRoot.setVisibility(View.INVISIBLE);
        // Uses the stored refresh token when none is in memory.
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            refreshToken = googleFitPreferences.getRefreshToken();
        }
        // The flag becomes the callback's manualSync: true reports with Toasts and finishes the
        // activity when done.
        startSync(nonBackgroundTask);
    }
}
