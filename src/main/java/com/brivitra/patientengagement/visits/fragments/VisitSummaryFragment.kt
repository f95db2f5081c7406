/*
 * Builds a web fragment for the portal's visit details page. The page gets the encounter's
 * identifier as its "csn" parameter and shows a close button.
 */
package com.brivitra.patientengagement.visits.fragments

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * A past visit's details, on the portal's visit details page for the encounter.
 */
internal object VisitSummaryFragment {
    /**
     * The one encounter context fills all three context slots of MyChartWebArgs, so the page runs
     * for that encounter's patient and organization.
     */
    fun newInstance(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment =
        MyChartWebViewFragment.createWebFragment(
            MyChartWebArgs(encounterContext, encounterContext, encounterContext, "visits/visitdetails",
                listOf(Parameter("csn", encounterContext.encounter.identifier))),
            null, activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE
        )
}
