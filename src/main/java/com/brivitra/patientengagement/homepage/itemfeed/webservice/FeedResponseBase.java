/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

public abstract class FeedResponseBase {
}
