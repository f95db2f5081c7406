package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * A new message to the care team, on the portal's medical advice page. Both factories return
 * null when nobody is signed in.
 */
public class ComposeActivity {
    public static Intent createIntent(Context context, IMessagingComponentAPI.IMessageProvider preSelectedProvider) {
        // Without a provider, the providerId parameter is still passed, with a null value.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.MEDICAL_ADVICE.getFeatureString(), null,
                new Parameter("providerId", preSelectedProvider != null ? preSelectedProvider.getId() : null));
    }

    /**
     * The message starts with the given subject and body. The message type does not change the page.
     */
    public static Intent makeIntent(Context context, String subject, String body, int messageType) {
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.MEDICAL_ADVICE.getFeatureString(), null,
                new Parameter("subject", subject), new Parameter("body", body));
    }
}
