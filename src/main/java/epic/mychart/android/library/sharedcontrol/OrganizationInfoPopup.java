/*
 * Builds a DialogFragment whose organization name and title travel in its arguments Bundle, so the
 * dialog can be rebuilt from them after the fragment is recreated; the dialog shows the title, a
 * message with the name and an OK button.
 */
package epic.mychart.android.library.sharedcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A popup telling which other (linked) organization something comes from.
 */
public class OrganizationInfoPopup extends DialogFragment {
    private static final String KEY_NAME = "OrganizationInfoPopup.KEY_NAME";
    private static final String KEY_TITLE = "OrganizationInfoPopup.KEY_TITLE";

    /**
     * The organization must not be null; cancelable decides whether back or a touch outside
     * dismisses the popup.
     */
    public static OrganizationInfoPopup newInstance(OrganizationInfo organization, String title, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, organization.getOrganizationName());
        args.putString(KEY_TITLE, title);
        OrganizationInfoPopup popup = new OrganizationInfoPopup();
        popup.setArguments(args);
        popup.setCancelable(cancelable);
        return popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button still dismisses the dialog when OK is tapped.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(KEY_TITLE))
                .setMessage(getString(R.string.wp_appointments_organization_message, requireArguments().getString(KEY_NAME)))
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
