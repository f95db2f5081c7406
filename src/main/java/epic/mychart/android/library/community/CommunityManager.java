package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;

import epic.mychart.android.library.utilities.CommunityUtil;

/**
 * The user's Happy Together (community) accounts at other organizations.
 */
public final class CommunityManager {
    /**
     * One instance per process, made when the class loads.
     */
    private static final CommunityManager instance = new CommunityManager();

    /**
     * Null until setLinkedAccountId is called.
     */
    private String linkedAccountId;

    private CommunityManager() {}

    public static CommunityManager getInstance() {
        return instance;
    }

    /** The linked account the user is working with. */
    public void setLinkedAccountId(String linkedAccountId) {
        this.linkedAccountId = linkedAccountId;
    }

    public String getLinkedAccountId() {
        return linkedAccountId;
    }

    /** Opens the page for managing the linked accounts. */
    public static void openManageAccount(Context context) {
        Intent intent = CommunityUtil.buildUpdateIntent(context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        // buildUpdateIntent may return null; then nothing opens and no error shows.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
