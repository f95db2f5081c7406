/*
 * Shows a dialog listing organization brand names. createDataSourceFragment reads each element's
 * MyChart brand name into a string array and stores it, with accountId as the title, in the
 * arguments bundle. onCreateDialog reads both back and shows them as an AlertDialog list.
 */
package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.List;

/**
 * A popup listing the organizations that data come from, under the text its caller gives
 * (createOrgPopup passes its title). The caller's three flags do not change the list.
 */
public class H2GDataSourceFragment extends DialogFragment {
    private static final String KEY_NAMES = "H2GDataSourceFragment.KEY_NAMES";
    private static final String KEY_TITLE = "H2GDataSourceFragment.KEY_TITLE";

    public static DialogFragment createDataSourceFragment(List dataSourceList, String accountId, boolean flag1, boolean flag2,
                                                          boolean shouldShowDXRAction) {
        String[] names = new String[dataSourceList.size()];
        for (int i = 0; i < names.length; i++) {
            // Each element must be an IPEOrganization, or the cast throws ClassCastException; an
            // empty list gives a dialog with a title and no items.
            names[i] = ((IPEOrganization) dataSourceList.get(i)).getMyChartBrandName();
        }
        Bundle args = new Bundle();
        args.putStringArray(KEY_NAMES, names);
        args.putString(KEY_TITLE, accountId);
        H2GDataSourceFragment fragment = new H2GDataSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads from the arguments rather than from fields, so the dialog can be rebuilt the same
        // way after the fragment is recreated.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(KEY_TITLE))
                .setItems(requireArguments().getStringArray(KEY_NAMES), null)
                .create();
    }
}
