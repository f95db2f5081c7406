package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for MyDocuments with patient-wide and encounter-scoped entry points. createDocumentsFragment
 * takes an EncounterContext and an isEncounter flag, so the same call can build the encounter view
 * or a broader one.
 */
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    /**
     * Checks access to MyDocuments.
     *
     * @param context the patient context.
     * @return a {@link ComponentAccessResult}
     */
    ComponentAccessResult checkDocumentsAccess(PatientContext context);

    /**
     * Returns a fragment representing MyDocuments.
     *
     * @param context the patient context.
     * @param callingContext the android {@link Context} from which this is called.
     * @return a new MyDocuments fragment.
     */
    Fragment createDocumentsListFragment(PatientContext context, Context callingContext);

    /**
     * Checks access to MyDocuments.
     *
     * @param encounterContext the encounter context.
     * @return a {@link ComponentAccessResult}
     */
    ComponentAccessResult checkDocumentsAccessForEncounter(EncounterContext encounterContext);

    /**
     * Returns a fragment representing MyDocuments.
     *
     * @param encounterContext the encounter context.
     * @param context the android {@link Context} from which this is called.
     * @param baseUrl {@link String} the base url of MyDocuments.
     * @param isEncounter boolean for if we are creating an encounter-specific documents fragment.
     * @return a new MyDocuments fragment.
     */
    Fragment createDocumentsFragment(EncounterContext encounterContext, Context context, String baseUrl, boolean isEncounter);

}
