package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts;

/**
 * The accounts at other organizations linked to a subject of the feed.
 */
public class LinkedAccountsResponse {
}
