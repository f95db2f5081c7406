package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;

/**
 * Refreshes the data that linked (community) organizations share, when the organization's server
 * manages the refresh; screens hear of it by ACTION_UPDATE_COMMUNITY_REFRESH_BANNER.
 */
public final class CommunityRefreshManager {
    /**
     * One instance per process, made when the class loads.
     */
    private static final CommunityRefreshManager instance = new CommunityRefreshManager();

    private String pendingSource;

    private CommunityRefreshManager() {}

    public static CommunityRefreshManager getInstance() {
        return instance;
    }

    /** The screen (by its audit source code) that asks for the next refresh. */
    public void setPendingSource(String source) {
        pendingSource = source;
    }

    /** Starts the refresh the server manages and tells the screens it is under way. */
    public static void startRefresh(Context context) {
        // The action and the extra's key must match what the banner's receivers listen for.
        Intent intent = new Intent("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER")
                .putExtra("IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                        new CommunityDataSourceRefreshView.CommunityDataRefreshInfo(context.getString(R.string.wp_community_refreshing)));
        // Cleared when a refresh starts, so a requested source applies to one refresh only.
        instance.pendingSource = null;
        BroadcastManager.sendBroadcast(context, intent);
    }
}
