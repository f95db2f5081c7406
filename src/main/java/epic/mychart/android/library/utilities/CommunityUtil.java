package epic.mychart.android.library.utilities;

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
}
