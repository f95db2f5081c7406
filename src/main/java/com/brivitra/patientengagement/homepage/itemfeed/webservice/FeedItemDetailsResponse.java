package com.brivitra.patientengagement.homepage.itemfeed.webservice;

/**
 * The server's answer to a feed item's details request; the home feed asks for it when an item's
 * action is taken and does not read it.
 */
public class FeedItemDetailsResponse {
}
