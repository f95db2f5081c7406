package epic.mychart.android.library.fragments;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * A screen of the app that calls the organization's web services.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * A web service call failed; the user is told with the generic server error when showAlert is set.
     */
    protected void onWebServiceTaskFailed(WebServiceError error, boolean showAlert) {
        if (showAlert && getContext() != null) {
            DialogHelper.showErrorAlert(getContext(), R.string.wp_generic_servererror);
        }
    }
}
