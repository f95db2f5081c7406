package epic.mychart.android.library.utilities;

import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.general.AuthenticateResponse;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;

/**
 * Happy Together (community) accounts linked from other organizations.
 */
public final class CommunityUtil {
    /** The user's consent to share records with linked organizations. */
    public enum CommunityConsentStatus {
        NoStatus
    }

    private CommunityUtil() {}

    /**
     * An Intent for the page where the user updates linked-account data of the given kind, or null
     * when no deep-link component is registered.
     */
    public static Intent buildUpdateIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getSharedInstance()
                .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        return deepLinks == null ? null : deepLinks.buildIntentForUrl("epichttp://" + updateContext.getValue().getFeatureString(), context);
    }

    /** Happy Together: the organization's server links the user's accounts at other organizations. */
    public static boolean isCommunityEnabled() {
        return SessionState.hasFeature2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    /** The organization's server refreshes the linked organizations' data when the app asks (H2GActions). */
    public static boolean isCommunityRefreshManaged() {
        return hasLinkedAccounts() && SessionState.hasH2GActions();
    }

    public static boolean hasLinkedAccounts() {
        return isCommunityEnabled() && CommunityManager.getInstance().getLinkedAccountId() != null;
    }
}
