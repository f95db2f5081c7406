package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that grows as pages load: a loading footer ends it until hideLoadingFooter says nothing
 * more is to come.
 */
public class GrowableListView extends ListView {
    private final View loadingFooter;

    public GrowableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingFooter = new ProgressBar(context);
        // The footer is not selectable (false) and has no data (null). It is added in the
        // constructor, so it is in place before any adapter is set.
        addFooterView(loadingFooter, null, false);
    }

    /**
     * Nothing in this class adds the footer back once it is removed.
     */
    public void hideLoadingFooter() {
        removeFooterView(loadingFooter);
    }
}
