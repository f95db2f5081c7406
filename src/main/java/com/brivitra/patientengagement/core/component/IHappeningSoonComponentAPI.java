package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * Represents an interface for if the Happening Soon component is available and to create a HappeningSoonEncounterFragment
 * for MyChart Now and show Encounter Summary for a specific encounter.
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {
    /**
     * A method to evaluate the accessibility of the HappeningSoon component for the given encounter context
     * @return the access result of the HappeningSoon feature for this encounter.
     */
    ComponentAccessResult getHappeningSoonAccess(EncounterContext context);

    /**
     * Creates an encounter level HappeningSoon fragment that shows:
     * - Encounter Details for the MyChart Now patient if the encounterContext is associated with a MyChart Now encounter.
     * - Encounter Summary for the patient if the encounterContext is NOT associated with a MyChart Now encounter.
     * @param context The encounter context
     * @return A HappeningSoonEncounterFragment for this encounter in either MyChart Now or the non MyChart Now world.
     */
    Fragment createHappeningSoonFragment(EncounterContext context);
}
