/*
 * Tests the visits component API taken from the provider, with no server. It uses
 * java.lang.reflect.Proxy fakes of the session interfaces. fake answers isFeatureAvailable and
 * hasSecurityPoint by checking the first argument against its granted values, and it returns null
 * for every other method. So an organization or patient exposes only the features or points a test
 * grants it. One test reads encounter and visit access and the fragment factory off
 * EncounterContexts built from such fakes. The other checks deep-link handling off
 * PatientContexts.
 */
package com.brivitra.patientengagement.visits

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The visits component (as the application registers it): who may see visits, and which links it takes. */
@RunWith(RobolectricTestRunner::class)
class VisitsComponentAPITest {
    /**
     * Fetched from the provider's registry, not constructed, so the test covers the instance the
     * application registers; the !! fails if none is registered.
     */
    private val visits = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI::class.java)!!

    /** An organization with these features, or a patient with these security points. */
    private inline fun <reified T> fake(vararg granted: Any): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        when (method.name) {
            "isFeatureAvailable", "hasSecurityPoint" -> args[0] in granted
            else -> null
        }
    } as T

    /**
     * Builds an encounter with empty organization and user fakes, the given security points on the
     * patient, and a trailing lambda that gives "5001".
     */
    private fun encounter(vararg points: String) =
        EncounterContext(fake<IPEOrganization>(), fake<IPEUser>(), fake<IPEPatient>(*points)) { "5001" }

    @Test
    fun visitAccessNeedsTheVisitSummaryAndNotesAccessAlsoNoteSharingWithoutTheBedsideDenial() {
        // ADMISSIONS alone is refused visit access, while VISITSUMMARY alone is enough.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, visits.checkEncounterVisitAccess(encounter("ADMISSIONS")))
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, visits.checkEncounterVisitAccess(encounter("VISITSUMMARY")))
        // All-null organization, user and patient read as not authenticated rather than as missing
        // security.
        assertEquals(ComponentAccessResult.NOT_AUTHENTICATED, visits.checkEncounterAccess(EncounterContext(null, null, null) { "5001" }))
        assertEquals(ComponentAccessResult.MISSING_SECURITY, visits.checkEncounterAccess(encounter("VISITSUMMARY")))
        // DENYBEDSIDECLINICALNOTES refuses encounter access even with ADMISSIONS and NOTESHARING
        // granted, which alone are enough, as the next line shows.
        assertEquals(ComponentAccessResult.MISSING_SECURITY, visits.checkEncounterAccess(encounter("ADMISSIONS", "NOTESHARING", "DENYBEDSIDECLINICALNOTES")))
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, visits.checkEncounterAccess(encounter("ADMISSIONS", "NOTESHARING")))
        // VISITSUMMARY alone, which checkEncounterAccess refuses above, gets no encounter
        // fragment.
        assertEquals(null, visits.createEncounterFragment(encounter("VISITSUMMARY"), null))
    }

    @Test
    fun pastVisitLinksNeedTheServersFeatureBothSecurityPointsAndForAnotherOrganizationAPageMode() {
        // Features go to the organization fake and points to the patient fake. points is a named
        // array so it can follow the vararg.
        fun patient(vararg features: SupportedFeature, points: Array<String>) =
            PatientContext(fake<IPEOrganization>(*features), fake<IPEUser>(), fake<IPEPatient>(*points))
        val allowed = patient(SupportedFeature.MO_PAST_VISIT_DETAILS, points = arrayOf("PASTVISITDETAILS", "VISITSUMMARY"))
        assertTrue(visits.canHandleDeepLink(allowed, "epichttp://visits/visitdetails?csn=5001"))
        // An eorgid alone refuses the link, and adding pageMode=default makes it acceptable again.
        assertFalse(visits.canHandleDeepLink(allowed, "epichttp://visits/visitdetails?csn=5001&eorgid=7"))
        assertTrue(visits.canHandleDeepLink(allowed, "epichttp://visits/visitdetails?csn=5001&eorgid=7&pageMode=default"))
        // Lacking the server feature, lacking VISITSUMMARY, or passing a null patient each refuse
        // the link.
        assertFalse(visits.canHandleDeepLink(patient(points = arrayOf("PASTVISITDETAILS", "VISITSUMMARY")), "epichttp://visits/visitdetails"))
        assertFalse(visits.canHandleDeepLink(patient(SupportedFeature.MO_PAST_VISIT_DETAILS, points = arrayOf("PASTVISITDETAILS")), "epichttp://visits/visitdetails"))
        assertFalse(visits.canHandleDeepLink(null, "epichttp://visits/visitdetails"))
    }
}
