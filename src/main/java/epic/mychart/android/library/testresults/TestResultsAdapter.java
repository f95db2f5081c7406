package epic.mychart.android.library.testresults;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The test results' rows: the name (in bold until opened) over the date and, for another
 * organization's result, that organization.
 */
public class TestResultsAdapter extends ArrayAdapter<TestResultHeader> {
    public TestResultsAdapter(Context context, ArrayList<TestResultHeader> headers) {
        // ArrayAdapter fills text1 from each item's toString; getView then overwrites it with the
        // name.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, headers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TestResultHeader header = getItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        name.setText(header.getName());
        // Set in both cases because rows are recycled; a bold row reused for a viewed result must
        // lose its bold.
        name.setTypeface(null, header.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
        // With no organization, or one that is not external, the row shows only the date.
        boolean external = header.getOrganization() != null && header.getOrganization().isExternal();
        ((TextView) view.findViewById(android.R.id.text2)).setText(external ? header.getDate() + " · " + header.getOrganization().getOrganizationName() : header.getDate());
        return view;
    }
}
