package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.sharedmodel.Provider;

/**
 * A provider's card: their name. The caller's two flags do not change it.
 */
public class ProviderView {
    private final TextView view;

    public ProviderView(Context context, Provider provider, boolean flag1, boolean flag2) {
        view = new TextView(context);
        // The provider must not be null; a null name shows as empty text.
        view.setText(provider.getName());
    }

    public View getView() {
        return view;
    }
}
