package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import java.util.List;

/**
 * The organizations to choose from (whether they came from the phonebook's cache is not kept:
 * nothing reads it).
 */
public class LoadPhonebookEntriesResponse {
    /**
     * Returned exactly as passed, including null.
     */
    private final List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries;

    public LoadPhonebookEntriesResponse(List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries, boolean isCacheHit) {
        this.phonebookEntries = phonebookEntries;
    }

    public List<IAuthenticationComponentAPI.IPhonebookEntry> getPhonebookEntries() {
        return phonebookEntries;
    }
}
