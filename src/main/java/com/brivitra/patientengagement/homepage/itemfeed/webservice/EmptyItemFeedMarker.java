/*
 * A class with no fields, methods or declared constructor.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

public class EmptyItemFeedMarker {
}
