package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * API for myChart now functionality
 */
public interface IMyChartNowComponentAPI extends IComponentAPI {

    /**
     * Checks whether MyChart Now refreshes automatically (the flag setMyChartNowAutoRefresh sets).
     *
     * @return true if MyChart Now auto-refresh is on
     */
    boolean isMyChartNowAutoRefreshEnabled();


    /**
     * Checks access to mychart now.
     *
     * @return {@link ComponentAccessResult} with the result of the check.
     */
    ComponentAccessResult checkMyChartNowAccess(PatientContext context);

    /**
     * The MyChart Now activity last opened (by openMyChartNowEncounter), e.g. "WB_CONTINUINGCARE";
     * empty after a refresh or a change of patient.
     *
     * @return the current MyChart Now activity
     */
    String getCurrentMyChartNowActivity();

    /**
     * Create a fragment that contains a tab for myChart now.
     * @return the tab fragment
     */
    Fragment createMyChartNowTabFragment(PatientContext patientContext, String action, boolean selectDataCatalogItem);

    /**
     * Get the title for mychart now.
     *
     * @param context The calling context.
     * @param title The key to grab the title for.
     *
     * @return Charsequence that represents the title.
     */
    CharSequence getMyChartNowTitle(Context context, String title);

    /**
     * Refreshes mychart now.
     */
    void refreshMyChartNow();

    /**
     * Creates a new mychart now summary fragment.
     * @return Fragment representing the mychart now summary fragment.
     */
    Fragment createMyChartNowSummaryFragment(PatientContext patientContext);

    /**
     * Creates a new mychart now fragment.
     * @return Fragment representing the mychart now fragment.
     */
    Fragment createMyChartNowFragment(PatientContext patientContext);

    /**
     * Creates a new mychart now activities fragment.
     * @return Fragment representing the mychart now activities fragment.
     */
    Fragment createMyChartNowActivitiesFragment(PatientContext patientContext);

    /**
     * Creates a new mychart now switcher.
     * @param context The encounter context.
     * @param componentId The component's identifier
     * @return IMyChartNowSwitcher for the componentId.
     */
    IMyChartNowSwitcher createMyChartNowSwitcher(EncounterContext context, String componentId);

    /**
     * Opens mychart now for an encounter.
     * @param context the calling context.
     * @param encounterContext the encounter to open
     * @param action the action to open with
     */
    void openMyChartNowEncounter(Context context, EncounterContext encounterContext, String action);

    /**
     * Tells listeners (a local broadcast) that the badge of the encounter's activity is out of date.
     */
    void invalidateMyChartNowBadge(Context context, EncounterContext encounterContext, String activity);

    /**
     * Gets the names of the reasons for a MyChart Now encounter.
     * @param encounterContext The encounter.
     * @return The names of the encounter's reasons; empty for an encounter that is not a MyChart Now one.
     */
    ArrayList getMyChartNowEncounterReasons(IPEEncounter encounterContext);

    /**
     * Sets whether or not myChart now will automatically refresh
     * @param enabled toggle to turn auto-refresh on or off
     */
    void setMyChartNowAutoRefresh(boolean enabled);

    /**
     * Tells the component that the session switched to another patient.
     */
    void onPatientContextChanged();

    /**
     * Builds the URL to access myChart now.
     * @param deepLinkData The deep link data
     * @return The myChart now url.
     */
    String buildMyChartNowUrl(Map deepLinkData);

    /**
     * Gets the icon of a MyChart Now context.
     * @param nowContextId The MyChart Now context's name, e.g. "Inpatient"
     * @return The drawable resource id of the context's icon, or 0 for an unknown context
     */
    int getMyChartNowIconResId(String nowContextId);

    /**
     * Load all myChart now data.
     * @param context The calling context.
     * @param patientContext The patient context.
     * @param urlAction the urlAction by which to filter the myChart now data.
     * @param loaded The listener when the data is loaded.
     */
    void loadMyChartNowData(Context context, PatientContext patientContext, String urlAction, OnWebServiceCompleteListener loaded);

    /**
     * Loads all myChart now activities.
     * @param patientContext The patient context.
     * @param loaded The listener when the data is loaded.
     */
    void loadMyChartNowActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded loaded);

    /**
     * Builds an Intent that opens MyChart Now from deep link data, the same kind of map that
     * buildMyChartNowUrl takes. The Map is raw, so its key and value types are not enforced here,
     * and callers and implementations must agree on what the entries are.
     */
    Intent createMyChartNowIntent(Context context, Map deepLinkData);

    /**
     * Returns the myChart now items.
     *
     * @return The myChart now items that were loaded.
     */
    List getMyChartNowItems();

    /**
     * Gets the feed theme for a myChart now item.
     *
     * @param itemKey key of the item
     * @return the item's feed theme
     */
    IMyChartNowItemFeedTheme createMyChartNowItemFeedTheme(String itemKey);

    /** The same as createMyChartNowItemFeedTheme. */
    default IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String itemKey) {
        return createMyChartNowItemFeedTheme(itemKey);
    }


    /**
     * Listener for loading myChart now activities.
     */
    interface OnMyChartNowActivitiesLoaded {
        /**
         * @param myChartNowData The list of items returned from myChartNow call.
         */
        void myChartNowActivitiesLoaded(List myChartNowData);

        /**
         * @param messageId An error code.
         */
        void myChartNowActivitiesError(int messageId);
    }


    /**
     * Callback for a switcher changing between patient-wide and encounter-scoped MyChart Now
     * content. The argument is the context now shown, not the one just left, so listeners can
     * rebuild from it alone.
     */
    interface OnMyChartNowContextSwitchListener {
        void onContextSwitched(MyChartNowSwitcherContext newContext);
    }

    /**
     * The two scopes a MyChart Now switcher can show. Patient covers everything for the patient,
     * while Encounter is narrowed to the EncounterContext the switcher was created with.
     */
    enum MyChartNowSwitcherContext {
        Patient,
        Encounter
    }

    /**
     * Container for the theme settings for myChart now cards in the feed view.
     */
    interface IMyChartNowItemFeedTheme {
        /**
         * The color getters return int color values, not resource ids. Only the label color, the
         * icon drawable and the icon resource id take a Context, so only those may resolve against
         * the caller's resources or theme.
         */
        int getBackgroundColor();
        int getCardColor();
        int getTextColor();
        int getLabelColor(Context context);
        int getSubtitleColor();
        int getAccentColor();
        Drawable getIconDrawable(Context context);
        int getIconResId(Context context);
    }

    /**
     * Represents a switcher for myChart now content.
     */
    interface IMyChartNowSwitcher {
        /**
         * Reports which scope the switcher shows now. This may differ from the scope at creation
         * once OnMyChartNowContextSwitchListener has fired.
         */
        MyChartNowSwitcherContext getSwitcherContext();

        /**
         * @return The fragment attached to this myChartNowSwitcher
         */
        Fragment getFragment();
    }

    /**
     * Represents an object that can have AutoRefreshWidgettes registered to it
     */
    interface AutoRefreshOwner{
        /**
         * Registers an AutoRefreshWidgette with the AutoRefreshOwner.
         *
         * @param widgette The AutoRefreshWidgette to register
         */
        void registerAutoRefresh(AutoRefreshWidgette widgette);
    }

    /**
     * Represents an object that may be refreshed
     */
    interface AutoRefreshWidgette {
        /**
         * Triggers a refresh event
         */
        void refresh();
    }
}
