package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Changing the password on the portal's change password page. The login that asked for it hears
 * through ACTION_PASSWORD_CHANGE_COMPLETE whether the page completed the change.
 */
public class PasswordChangeActivity {
    public enum PasswordChangeType {
        PasswordExpiryRef
    }

    /**
     * Null when nobody is signed in.
     */
    public static Intent createIntent(Context context, PasswordChangeType type) {
        MyChartWebViewFragment fragment = ComponentActivity.createWebFragment(null, DeepLinkFeatureIdentifier.CHANGE_PASSWORD.getFeatureString(),
                null, new PasswordChangeManager(), MyChartWebViewFragment.ButtonStyle.CLOSE);
        return fragment == null ? null : ComponentActivity.createIntent(context, fragment);
    }

    /**
     * Reports success when the page completes its workflow, failure when it closes before that
     * (not when its activity is only recreated).
     */
    public static class PasswordChangeManager extends MyChartWebViewFragmentManager {
        /**
         * Once set, later calls send nothing, so only the first outcome is broadcast. A completed
         * workflow followed by its detach never also reports failure.
         */
        private boolean reported;

        @Override
        protected void onWorkflowCompleteAndClose(MyChartWebViewFragment fragment) {
            // Reported before super so that, if closing detaches the fragment, success has already
            // taken the one report.
            report(true);
            super.onWorkflowCompleteAndClose(fragment);
        }

        @Override
        public void onDetach(MyChartWebViewFragment fragment) {
            // A detach during a configuration change, such as rotation, keeps the page open, so
            // nothing is reported. With no activity left, the page counts as closed.
            if (fragment.getActivity() == null || !fragment.getActivity().isChangingConfigurations()) {
                report(false);
            }
        }

        private void report(boolean complete) {
            if (!reported) {
                reported = true;
                // The action and extra names must match what the login listens for, or it never
                // hears the outcome.
                BroadcastManager.sendBroadcast(MyChartManager.applicationContext,
                        new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE")
                                .putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", complete));
            }
        }
    }
}
