/*
 * Represents one account's section of the feed: its account id, feed items, linked accounts,
 * explore-more group and zero-state icon key. getPersonForAccount ties the section to a person in
 * a given UserContext.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subject {
    @SerializedName("AccountID")
    private String _accountId;

    @SerializedName("FeedItems")
    private List<FeedItem> _feedItems;

    @SerializedName("LinkedAccounts")
    private LinkedAccountsResponse _linkedAccounts;

    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroupItem _exploreMoreItem;

    @SerializedName("ZeroStateIconKey")
    private String _zeroStateIconKey;

    /**
     * Only the id and items are set here; linked accounts, the explore-more item and the icon key
     * stay null.
     */
    public Subject(String accountId, List<FeedItem> feedItems) {
        _accountId = accountId;
        _feedItems = feedItems;
    }

    /**
     * The no-argument constructor leaves every field null until deserialization fills them.
     */
    public Subject() { }

    public String getAccountId() {
        return _accountId;
    }

    public ExploreMoreGroupItem getExploreMoreItem() { return _exploreMoreItem; }

    public List<FeedItem> getFeedItems() {
        return _feedItems;
    }

    public LinkedAccountsResponse getLinkedAccounts() {
        return _linkedAccounts;
    }

    /**
     * Returns null for a null context. A null account id means the context's own user. Otherwise
     * it returns the first person in the person list whose identifier equals the id ignoring case,
     * so an id of "ab12" matches "AB12". A missing person list or no match gives null.
     */
    public IPEPerson getPersonForAccount(UserContext userContext) {
        if(null == userContext) {
            return null;
        }
        if(null == _accountId) {
            return userContext.getUser();
        } else if(null != userContext.getPersonList()) {
            for(IPEPerson person : userContext.getPersonList()) {
                if(person.getIdentifier().equalsIgnoreCase(_accountId)) {
                    return person;
                }
            }
        }
        return null;
    }

    public String getZeroStateIconKey() {
        return _zeroStateIconKey;
    }
}
