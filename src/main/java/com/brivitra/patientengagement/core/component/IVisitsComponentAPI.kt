package com.brivitra.patientengagement.core.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * Component API for visit features, looked up through ComponentAPIProvider.
 */
interface IVisitsComponentAPI : IComponentAPI {
    fun canHandleDeepLink(patientContext: PatientContext?, deepLinkUrl: String?): Boolean
    /**
     * Encounter-level and visit-level access are checked separately and may give different
     * results.
     */
    fun checkEncounterAccess(encounterContext: EncounterContext): ComponentAccessResult
    fun checkEncounterVisitAccess(encounterContext: EncounterContext): ComponentAccessResult
    fun createDcsFragment(patientContext: PatientContext?, dcsID: String, orgID: String?): Fragment
    fun createEncounterFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment?
    fun createEncounterFragmentWithHeader(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment
    /**
     * Returns null when no launch bundle can be built from the encoded parameters.
     */
    fun createLaunchArguments(patientContext: PatientContext, context: Context, activityTitle: String?, encodedParameters: List<*>): Bundle?
    fun createPatientFragment(patientContext: PatientContext, activityTitle: String?): Fragment
    /** The name of the visit link's query parameter that marks another organization's visit ("isExternal"). */
    fun getIsExternalParameterName(): String
    /** The name of the visit link's query parameter that says which page mode to open ("pageMode"). */
    fun getPageModeParameterName(): String
}
