/*
 * Builds an intent for one of an organization's pre-login account pages. It picks that page's URL
 * from the WebServer by type and opens it in a direct-URL web view. The web view allows the
 * organization's hosts.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.components.ComponentActivity;

import java.util.ArrayList;

/**
 * An organization's account page that is used before login (recovering a username or password,
 * signing up), shown straight from its URL with the organization's pre-login hosts allowed.
 */
public class AccountManagementWebViewActivity {
    public enum AcctManagementType {
        PasswordRecovery,
        UsernameRecovery,
        ResetPasswordOnMaxPasswordAttemptsExceeded,
        SignUp
    }

    @SuppressWarnings("unchecked")
    public static Intent createIntent(Context context, WebServer webServer, AcctManagementType type, IPETheme theme) {
        String url;
        // Both PasswordRecovery and ResetPasswordOnMaxPasswordAttemptsExceeded fall to the
        // default, so both open the password recovery URL.
        switch (type) {
            case UsernameRecovery:
                url = webServer.getUsernameRecoveryUrl();
                break;
            case SignUp:
                url = webServer.getSignupUrl();
                break;
            default:
                url = webServer.getPasswordRecoveryUrl();
                break;
        }
        // The allowed hosts are copied into a new ArrayList for the web view's arguments.
        DirectUrlArgs args = new DirectUrlArgs(url, new ArrayList<String>(webServer.getAllowedHosts()), null);
        // The direct-URL web fragment is hosted in ComponentActivity, and this intent starts it.
        return ComponentActivity.createIntent(context, MyChartWebViewFragment.createForDirectUrl(args));
    }
}
