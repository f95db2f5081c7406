/*
 * Builds an intent for the preventive care web page, passing the topic, status, instance and
 * questionnaire identifiers of one advisory as named parameters.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Marks a health advisory complete on the portal's preventive care page.
 */
public class HealthAdvisoryMarkCompleteActivity {
    /**
     * Null when nobody is signed in.
     */
    public static Intent createIntent(Context context, String topicId, String itemStatus, String instanceId, String questionnaireId) {
        // The third argument is null. Each identifier goes into its own Parameter under a fixed
        // name, just as the caller gave it.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.PREVENTIVE_CARE.getFeatureString(), null,
                new Parameter("topicId", topicId), new Parameter("itemStatus", itemStatus),
                new Parameter("instanceId", instanceId), new Parameter("questionnaireId", questionnaireId));
    }
}
