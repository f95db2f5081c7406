package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * How this device signs in, on the portal's mobile account settings page.
 */
public class PasscodeSettingActivity {
    /**
     * Null when nobody is signed in. The caller's flag does not change the page.
     */
    public static Intent createIntent(Context context, boolean flag) {
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.getFeatureString(), null);
    }
}
