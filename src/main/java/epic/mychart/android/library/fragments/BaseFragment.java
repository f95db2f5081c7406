package epic.mychart.android.library.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.SessionState;

/**
 * A screen of the signed-in app, shown in a component host, that calls the organization's web services.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * A web service call failed; the user is told with the generic server error when showAlert is set.
     */
    protected void onWebServiceTaskFailed(WebServiceError error, boolean showAlert) {
        // getContext() is null once the fragment is detached, and then nothing is shown.
        if (showAlert && getContext() != null) {
            DialogHelper.showErrorAlert(getContext(), R.string.wp_generic_servererror);
        }
    }

    /** Results of screens this one started reach onPostLoginActivityResult while the user is signed in. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no authenticate response, such as after sign-out, never reach
        // subclasses.
        if (SessionState.getAuthenticateResponse() != null) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle results.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Leaves this screen: its host goes back, or closes. */
    protected void finishFragment() {
        Activity activity = getActivity();
        // A component host dismisses just this fragment by its id. Any other activity is finished
        // as a whole. A detached fragment does nothing.
        if (activity instanceof IComponentHost) {
            ((IComponentHost) activity).dismissComponent(getId());
        } else if (activity != null) {
            activity.finish();
        }
    }

    /** The host's loading indicator, described by the message. */
    protected void showLoadingDialog(String message) {
        setLoading(true, message);
    }

    protected void hideLoadingDialog() {
        setLoading(false, null);
    }

    private void setLoading(boolean visible, String message) {
        Activity activity = getActivity();
        // Only a component host has a loading indicator. Elsewhere, showing and hiding do nothing.
        if (activity instanceof IComponentHost) {
            ((IComponentHost) activity).setLoading(visible);
            View indicator = activity.findViewById(R.id.wp_component_loading);
            if (indicator != null) {
                // The message becomes the indicator's spoken description. Hiding sets it back to
                // null.
                indicator.setContentDescription(message);
            }
        }
    }
}
