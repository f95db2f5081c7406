package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.HomeFeedViewModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.util.List;

/**
 * The native home page: the text of each item of the feed that HomeFeedViewModel loads for the
 * user, the selected person's items first. Tapping an item takes its action.
 */
public class HomeFeedView extends LinearLayout {
    private final HomeFeedViewModel model;
    /** Kept here: the feed holds its FeedChangeObservers weakly. */
    private final HomeFeedViewModel.FeedChangeObserver observer = new HomeFeedViewModel.FeedChangeObserver() {
        @Override
        public void onChanged(Object subjects) {
            show((List<Subject>) subjects);
        }

        @Override
        public void onFeedItemRemoved(Object subjects, Object item) {
            show((List<Subject>) subjects);
        }
    };

    /**
     * Both roles are needed: the owner's ViewModelStore keeps the model, and its lifecycle limits
     * when updates arrive. A Fragment and a FragmentActivity both qualify.
     */
    public <T extends LifecycleOwner & ViewModelStoreOwner> HomeFeedView(Context context, T owner, UserContext userContext) {
        super(context);
        setOrientation(VERTICAL);
        // The same owner always gets the same HomeFeedViewModel, so a view made again for that
        // owner reuses the feed already loaded.
        model = new ViewModelProvider(owner).get(HomeFeedViewModel.class);
        // Updates reach the observer only while the owner is started, and it is removed when the
        // owner is destroyed.
        model.getFeedLiveData(context, userContext).observe(owner, observer);
    }

    /** The person the user acts for now, whose items come first. */
    public void bind(UserContext userContext, IPEPerson person) {
        model.setPerson(person, userContext != null ? userContext.getPersonList() : null);
    }

    private void show(List<Subject> subjects) {
        // Each change rebuilds the whole list; without this, rows would pile up.
        removeAllViews();
        for (Subject subject : subjects) {
            for (FeedItem item : subject.getFeedItems()) {
                TextView text = new TextView(getContext());
                // An error item shows a fixed message in place of its title.
                text.setText(item instanceof ErrorFeedItem ? getContext().getString(R.string.wp_home_feed_error) : item.getTitle());
                // Each row captures its own item, so a tap acts on that item and its link.
                text.setOnClickListener(v -> model.removeFeedItem(item, item.getLink()));
                addView(text);
            }
        }
    }
}
