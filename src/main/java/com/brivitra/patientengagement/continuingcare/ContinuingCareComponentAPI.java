/*
 * Decides whether continuing care may be shown for an encounter or a patient, and builds the web
 * page fragment that hosts it. Both access methods take the organization and patient from their
 * context and share one private check. The fragment method pairs a
 * ContinuingCareWebViewFragmentManager, which carries the encounter context, with web arguments
 * for the continuingcare page.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Collections;

/**
 * Implements the IContinuingCareComponentAPI component interface
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {

    @Override
    public ComponentAccessResult getContinuingCareEncounterAccess(EncounterContext encounterContext) {
        IPEOrganization org = encounterContext.getOrganization();
        IPEPatient patient = encounterContext.getPatient();
        return getAccess(patient, org);
    }

    @Override
    public Fragment createContinuingCareFragment(EncounterContext encounterContext, Context context, String url) {
        ContinuingCareWebViewFragmentManager fragmentManager = ContinuingCareWebViewFragmentManager.create(encounterContext);
        // The encounter context fills all three context slots of the arguments. A null url passes
        // no parameter list at all, and any other url goes as the single epichttp parameter.
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "continuingcare",
                url == null ? null : Collections.singletonList(new Parameter("epichttp", url)));
        return MyChartWebViewFragment.createWebFragment(args, fragmentManager, null, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult getContinuingCarePatientAccess(PatientContext patientContext) {
        IPEOrganization org = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();
        return getAccess(patient, org);
    }

    private ComponentAccessResult getAccess(IPEPatient patient, IPEOrganization org) {
        // The null organization or patient check runs first, so hasSecurityPoint is never called
        // on a null patient. For example, a present patient holding DenyContinuingCare gets
        // MISSING_SECURITY, and one without it gets ACCESS_ALLOWED.
        if (org == null || patient == null) { return ComponentAccessResult.NOT_AUTHENTICATED; }

        boolean hasDenySecurityPoint = patient.hasSecurityPoint("DenyContinuingCare");
        if (hasDenySecurityPoint) { return ComponentAccessResult.MISSING_SECURITY; }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
