package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * A questionnaire assigned to the patient, on the portal's questionnaires page.
 */
public class PatientAssignedQuestionnaireWebViewActivity {
    /**
     * Null when nobody is signed in.
     */
    public static Intent createIntent(Context context, String questionnaireTitle, String linkToQuestionnaire, String actionSourceType) {
        // The link and source go to the questionnaires page under these parameter names; the title
        // becomes the screen's title.
        return ComponentActivity.createWebIntent(context, DeepLinkFeatureIdentifier.QUESTIONNAIRES.getFeatureString(), questionnaireTitle,
                new Parameter("linkToQuestionnaire", linkToQuestionnaire), new Parameter("actionSourceType", actionSourceType));
    }
}
