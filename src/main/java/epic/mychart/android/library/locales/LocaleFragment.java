/*
 * Builds the language picker page as a web fragment for the given user, with a close-style button.
 */
package epic.mychart.android.library.locales;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The user's language choice, on the portal's language picker page.
 */
public class LocaleFragment {
    public static Fragment newInstance(UserContext userContext) {
        // The two arguments after the web args are passed as null, and CLOSE picks the button
        // style.
        return MyChartWebViewFragment.createWebFragment(
                new MyChartWebArgs(userContext, null, DeepLinkFeatureIdentifier.LANGUAGE_PICKER.getFeatureString(), null),
                null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
