package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.List;

/**
 * The organizations to choose from, and whether they came from the loaded phonebook's cache.
 */
public class LoadPhonebookEntriesResponse {
    private final List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries;
    private final boolean isCacheHit;

    public LoadPhonebookEntriesResponse(List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries, boolean isCacheHit) {
        this.phonebookEntries = phonebookEntries;
        this.isCacheHit = isCacheHit;
    }

    public List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries() {
        return phonebookEntries;
    }
}
