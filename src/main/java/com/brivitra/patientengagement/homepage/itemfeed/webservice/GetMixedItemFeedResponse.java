/*
 * Holds the Subjects list read from a mixed feed response; getSubjects returns the stored list
 * itself, which stays null if the key was absent.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMixedItemFeedResponse {
    @SerializedName("Subjects")
    private List<Subject> _subjects;

    public List<Subject> getSubjects() {
        return _subjects;
    }
}
