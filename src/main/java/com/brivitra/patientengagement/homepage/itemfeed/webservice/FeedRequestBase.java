/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

public abstract class FeedRequestBase {
}
