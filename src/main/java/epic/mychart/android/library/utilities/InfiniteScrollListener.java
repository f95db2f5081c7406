package epic.mychart.android.library.utilities;

import android.widget.AbsListView;

import epic.mychart.android.library.custominterfaces.PagedLoader;

/**
 * Loads the loader's next page when the end of the list (its loading footer) comes into view, and
 * the first one as soon as it listens to a list with nothing in it.
 */
public class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private final PagedLoader loader;

    public InfiniteScrollListener(PagedLoader loader) {
        this.loader = loader;
    }

    /**
     * Only the scroll position matters, not whether the list is moving.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Also true for an empty list (0 + 0 >= 0), which starts the first load. onScroll fires
        // many times, so the loading flag keeps a page from being asked for twice.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && !loader.getLoadingFlag().get()) {
            loader.loadMore();
        }
    }
}
