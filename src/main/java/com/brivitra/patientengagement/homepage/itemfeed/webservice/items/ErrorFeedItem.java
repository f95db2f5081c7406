package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * The item of the feed shown when the feed could not be loaded.
 */
public class ErrorFeedItem extends FeedItem {
}
