package epic.mychart.android.library.custominterfaces;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A list that loads page by page as the user scrolls to its end.
 */
public interface PagedLoader {
    /** Asks the server for the next page. */
    void loadNextPage();

    /** Loads the next page unless a load is already running. */
    void loadMore();

    /** Set while a page loads (and once there is nothing more to load). */
    AtomicBoolean getLoadingFlag();

    void onLoadFailed();
}
