/*
 * Shows a checklist dialog bound to ToolTipManager's shared flag array, and each tick writes
 * straight into that array.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

/**
 * The settings' list of testers' tools (ToolTipManager): each checked one is on for this run.
 */
public class ToolTipSelectorFragment extends DialogFragment {
    public static ToolTipSelectorFragment newInstance() {
        return new ToolTipSelectorFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array's length must match the number of listed items. The dialog's initial checks
        // come from a clone, while the listener writes to the live array at the same index.
        boolean[] flags = ToolTipManager.getWebSessionToolFlags();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wp_tool_tip_selector_title)
                .setMultiChoiceItems(new CharSequence[] {getString(R.string.wp_tool_tip_web_session)}, flags.clone(),
                        (dialog, which, isChecked) -> flags[which] = isChecked)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
