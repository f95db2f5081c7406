package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * API for Requests
 */
public interface IRequestsComponentAPI extends IComponentAPI {

    /**
     * Creates the Requests fragment.
     *
     * @param encounterContext an encounter context with the proper authentication contexts
     * @param context          the calling context
     * @param topicId          the topic of this request.
     * @return a new Requests Fragment
     */
    Fragment createRequestsFragment(EncounterContext encounterContext, Context context, String topicId);

    /**
     * Checks access to Requests.
     *
     * @param encounterContext an authenticated EncounterContext
     * @return ComponentAccessResult indicating result of check
     */
    ComponentAccessResult checkRequestsAccess(EncounterContext encounterContext);

}
