package com.brivitra.patientengagement.core.search;

import java.util.List;

/**
 * Something a search box can find by its texts.
 */
public interface ISearchable {
    /**
     * Every text the search box may find this item by.
     */
    List<String> getSearchableStrings();
}
