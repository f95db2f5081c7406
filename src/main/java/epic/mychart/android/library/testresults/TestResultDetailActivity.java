package epic.mychart.android.library.testresults;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * One test result on the portal's result detail page. Its callers name the result in the extras
 * ("id", "testResultName" and, when they have one, "patientContext"), so the page is built from
 * them when the activity starts.
 */
public class TestResultDetailActivity extends ComponentActivity {
    public static Intent createIntent(Context context, int patientIndex, String linkToResult, String resultName, boolean isDxr) {
        // Only "id" and "testResultName" are put. Without a "patientContext" extra, createFragment
        // passes a null patient context.
        return new Intent(context, TestResultDetailActivity.class)
                .putExtra("id", linkToResult)
                .putExtra("testResultName", resultName);
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // The extra keys here must match those written by createIntent and by any other caller.
        return createWebFragment((PatientContext) intent.getParcelableExtra("patientContext"),
                DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL.getFeatureString(), intent.getStringExtra("testResultName"),
                null, MyChartWebViewFragment.ButtonStyle.CLOSE, new Parameter("id", intent.getStringExtra("id")));
    }
}
