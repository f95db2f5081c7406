package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Explore More suggestions of one subject of the feed.
 */
public class ExploreMoreGroupItem {
    @SerializedName("Items")
    private List<ExploreMoreItem> _items;

    public List<ExploreMoreItem> getItems() {
        // A missing Items field gives a new empty list on each call, so additions to it are not
        // kept.
        return _items != null ? _items : new ArrayList<>();
    }
}
