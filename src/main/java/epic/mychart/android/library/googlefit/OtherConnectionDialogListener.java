/*
 * Confirm listener for the dialog that OtherConnectionUnlinkListener shows; only the positive
 * button acts, handing the device and its row to removeOtherConnection on the fragment.
 */
package epic.mychart.android.library.googlefit;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogHelper;

class OtherConnectionDialogListener implements DialogHelper.ConfirmListener {
    final OtherConnectionUnlinkListener unlinkListener;

    OtherConnectionDialogListener(OtherConnectionUnlinkListener unlinkListener) {
        this.unlinkListener = unlinkListener;
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        unlinkListener.fragment.removeOtherConnection(unlinkListener.device, unlinkListener.layout);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}
}
