/*
 * Shows a dialog listing organization names under a title. The list and the title travel in the
 * fragment's arguments, so the dialog can be rebuilt from them after recreation. The list shows
 * names in the given order, and OK closes it.
 */
package epic.mychart.android.library.organizations;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that lists organizations by name under a title.
 */
public class OrganizationPopupFragment extends DialogFragment {
    public static OrganizationPopupFragment newInstance(List<OrganizationInfo> organizations, String title) {
        Bundle arguments = new Bundle();
        // The arguments need an ArrayList, so the list is copied into one. A null list fails here.
        arguments.putParcelableArrayList("organizations", new ArrayList<>(organizations));
        arguments.putString("title", title);
        OrganizationPopupFragment fragment = new OrganizationPopupFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names are read back from the arguments, not from fields, so they survive the fragment
        // being recreated.
        List<OrganizationInfo> organizations = requireArguments().getParcelableArrayList("organizations");
        String[] names = new String[organizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = organizations.get(i).getOrganizationName();
        }
        // Items have no click listener, so tapping a name makes no selection.
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(names, null)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
