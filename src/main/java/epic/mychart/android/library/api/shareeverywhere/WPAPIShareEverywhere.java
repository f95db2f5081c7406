package epic.mychart.android.library.api.shareeverywhere;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.SpringboardDestination;
import epic.mychart.android.library.utilities.AuthStatus;
import epic.mychart.android.library.utilities.AppConfig;

/** Provides an API to open the Share Everywhere screen. */
public final class WPAPIShareEverywhere {
    /************************************ Constructors ************************************/

    /** Make constructor private */
    private WPAPIShareEverywhere()
    {
        // Making constructor private
    }

    /************************************ Public Methods ************************************/

    /**
     * The access result for the Share Everywhere screen for the current patient.
     * @return The access result for the Share Everywhere screen for the current patient.
     */
    public static WPAccessResult accessResultForShareEverywhere() {
        // Both the component API and the patient context are fetched before any check, but
        // authentication is tested first, so an unauthenticated user gets NOT_AUTHENTICATED even
        // if the component is also missing.
        IShareEverywhereComponentAPI api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        PatientContext patientContext = ContextProvider.getInstance().getPatientContext(AppConfig.getPatientId(), AppConfig.getSessionId(), AppConfig.getUserId());
        if (!AuthStatus.isAuthenticated() || patientContext == null) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if(api == null) {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        } else {
            ComponentAccessResult componentAccessResult = api.getShareEverywhereAccessResult(patientContext);
            // Translate the access result returned from the Core component API to the equivalent wrapper API access result.
            if (componentAccessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
                return WPAccessResult.MISSING_SERVER_UPDATE;
            } else if(componentAccessResult == ComponentAccessResult.MISSING_SECURITY) {
                return WPAccessResult.MISSING_SECURITY;
            } else if (componentAccessResult != ComponentAccessResult.ACCESS_ALLOWED) {
                return WPAccessResult.UNKNOWN_ERROR;
            } else {
                return WPAccessResult.ACCESS_ALLOWED;
            }
        }
    }

    /**
     * Creates and returns an intent to open the Share Everywhere screen.
     * @param ctx The context used to create the intent.
     * @return The intent to open the Share Everywhere screen, or null if accessing the share
     * everywhere screen is not allowed.
     */
    public static Intent makeShareEverywhereIntent(Context ctx) {
        // Returns null instead of an intent whenever access is not allowed; callers must check for
        // null before starting an activity.
        if (accessResultForShareEverywhere() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        } else {
            // The patient context is looked up again with the same IDs, since the access check
            // does not hand back the one it fetched.
            return SpringboardDestination.SHARE_EVERYWHERE.getComponentIntent(ctx, ContextProvider.getInstance().getPatientContext(AppConfig.getPatientId(), AppConfig.getSessionId(), AppConfig.getUserId()));
        }
    }
}
