package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's subjects. Observers that are FeedChangeObservers are also told of removed items;
 * they are held weakly. Once observed again, the feed reloads if an invalidation came meanwhile.
 */
public class FeedLiveData extends MutableLiveData<List<Subject>> {
    /**
     * Reloads the feed if it was invalidated while nobody observed it.
     */
    public interface Refreshable {
        /**
         * Called each time the feed gains an active observer.
         */
        void reloadIfPending();
    }

    private final Refreshable refreshable;
    /**
     * Weak references let a discarded view be collected even though the feed still lists it.
     */
    private final List<WeakReference<HomeFeedViewModel.FeedChangeObserver>> feedChangeObservers = new ArrayList<>();

    public FeedLiveData(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    public List<WeakReference<HomeFeedViewModel.FeedChangeObserver>> getFeedChangeObservers() {
        // Cleared entries are dropped. Callers get a copy, so they can loop over it while
        // observers change.
        feedChangeObservers.removeIf(ref -> ref.get() == null);
        return new ArrayList<>(feedChangeObservers);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super List<Subject>> observer) {
        // Recorded first, because super.observe can make the feed active and run reloadIfPending
        // at once.
        keep(observer);
        super.observe(owner, observer);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super List<Subject>> observer) {
        super.removeObserver(observer);
        // Matched by identity; cleared references are dropped as well.
        feedChangeObservers.removeIf(ref -> ref.get() == null || ref.get() == observer);
    }

    private void keep(Observer<?> observer) {
        if (observer instanceof HomeFeedViewModel.FeedChangeObserver) {
            feedChangeObservers.add(new WeakReference<>((HomeFeedViewModel.FeedChangeObserver) observer));
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Runs when the feed goes from no active observers to some, so a reload that was held back
        // takes place now.
        refreshable.reloadIfPending();
    }
}
