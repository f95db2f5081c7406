package com.brivitra.patientengagement.mychartnow;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * The MyChart Now web services.
 */
public interface NowWebServiceFactory {
    /** The badge count (BadgeCountResponse) of the named source in the encounter (its CSN and UCI). */
    IWebService createBadgeCountService(String sourceName, EncounterContext context, String encounterCsn, String encounterUci);

    /** The patient's current MyChart Now context (NowInfo). */
    IWebService createCurrentContextService(PatientContext context, boolean filterDisabledFeatures);
}
