package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The theme of the organization the user is signed in to.
 */
public final class ThemeUtil {
    private ThemeUtil() {}

    /** Null when nobody is signed in or the organization carries no theme. */
    public static IPETheme getCurrentTheme() {
        // Looked up on every call, so the result follows sign-in and sign-out.
        IApplicationComponentAPI application = ComponentAPIProvider.getSharedInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext userContext = application == null ? null : application.getUserContext();
        // Only an organization that implements IPETheme counts; any other gives null.
        return userContext != null && userContext.getOrganization() instanceof IPETheme ? (IPETheme) userContext.getOrganization() : null;
    }
}
