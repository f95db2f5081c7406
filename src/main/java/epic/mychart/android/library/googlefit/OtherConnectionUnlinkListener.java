/*
 * Click listener for an other-device row's unlink button; it asks the user to confirm and carries
 * the fragment, device and row view that OtherConnectionDialogListener needs to remove that
 * device.
 */
package epic.mychart.android.library.googlefit;

import android.view.View;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;

class OtherConnectionUnlinkListener implements View.OnClickListener {
    final GoogleFitLinksFragment fragment;
    final LinkedDevice device;
    final LinearLayout layout;

    OtherConnectionUnlinkListener(GoogleFitLinksFragment fragment, LinkedDevice device, LinearLayout layout) {
        this.fragment = fragment;
        this.device = device;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Ask the user to confirm disconnecting the other device
        String title = fragment.getString(R.string.wp_google_fit_disconnect_other_connection_title);
        String message = fragment.getString(R.string.wp_google_fit_disconnect_other_connection_message, device.getName());
        String positive = fragment.getString(R.string.wp_google_fit_disconnect_other_connection_positive);
        String negative = fragment.getString(R.string.wp_google_fit_disconnect_other_connection_negative);
        // Nothing is removed until the positive button is pressed; the dialog listener reads this
        // object's fields.
        DialogHelper.showConfirmationDialog(fragment.getContext(), title, message, positive, negative, new OtherConnectionDialogListener(this));
    }
}
