package epic.mychart.android.library.testresults;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The test-results component: the portal's test results pages (the list, and a result's detail),
 * for a patient with the LABDETAILS security point.
 */
public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    @Override
    public Fragment createTestResultsListFragment(PatientContext context, String baseUrl) {
        return createTestResultsFragment(context, baseUrl, null);
    }

    @Override
    public Fragment createTestResultsDetailFragment(EncounterContext context, String baseUrl) {
        // The base URL goes as the "url" parameter; encounterPage drops it when it is null.
        return encounterPage(context, DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL, new Parameter("url", baseUrl));
    }

    @Override
    public ComponentAccessResult checkTestResultsAccess(PatientContext patientContext) {
        // A missing patient or organization counts as not signed in, before any security check.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Any signed-in patient without LABDETAILS gets MISSING_SECURITY.
        return patientContext.getPatient().hasSecurityPoint("LABDETAILS") ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public ComponentAccessResult checkTestResultsVisibility(PatientContext patientContext) {
        // Visibility follows access exactly, so the feature shows only where it can be opened.
        return checkTestResultsAccess(patientContext);
    }

    @Override
    public String getTestResultsTitle() {
        // Reads through the application context, so callers need no Context. The label and tab
        // name reuse this same string.
        return MyChartManager.applicationContext.getString(R.string.wp_testresults_title);
    }

    @Override
    public String getTestResultsLabel() {
        return getTestResultsTitle();
    }

    @Override
    public String getTestResultsTabName() {
        return getTestResultsTitle();
    }

    /** The patient context, the organization and the categories, for a test results page. */
    @Override
    public Bundle buildTestResultsArgs(PatientContext patientContext, Context context, String organizationId, List categories) {
        Bundle args = new Bundle();
        args.putParcelable("patientContext", patientContext);
        args.putString("organizationId", organizationId);
        // Copied into a new list, so later changes to the caller's list do not reach the bundle;
        // null stays null.
        args.putStringArrayList("categories", categories != null ? new ArrayList<String>(categories) : null);
        return args;
    }

    @Override
    public boolean isTestResultAvailable(PatientContext patientContext, String dataCatalogItemId) {
        // A null or empty item ID gives false without checking access.
        return !StringUtils.isNullOrEmpty(dataCatalogItemId) && checkTestResultsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createEncounterTestResultsFragment(EncounterContext encounterContext, String dataCatalogItemId) {
        return encounterPage(encounterContext, DeepLinkFeatureIdentifier.TEST_RESULTS, new Parameter("dataCatalogItemId", dataCatalogItemId));
    }

    @Override
    public Fragment createTestResultsFragment(PatientContext context, String url, String dataCatalogItemId) {
        // The list page has no close button. Unlike encounterPage, both parameters are passed on
        // even when their values are null.
        return ComponentActivity.createWebFragment(context, DeepLinkFeatureIdentifier.TEST_RESULTS.getFeatureString(), getTestResultsTitle(), null,
                MyChartWebViewFragment.ButtonStyle.NONE, new Parameter("url", url), new Parameter("dataCatalogItemId", dataCatalogItemId));
    }

    /** The feature's page in the encounter, opened over another screen (it has a close button). */
    static Fragment encounterPage(EncounterContext encounterContext, DeepLinkFeatureIdentifier feature, Parameter parameter) {
        // A null value drops the parameter. The parameter object itself must not be null.
        List<Parameter> parameters = parameter.getValue() == null ? Collections.emptyList() : Collections.singletonList(parameter);
        // The encounter context fills all three context arguments.
        MyChartWebArgs args = new MyChartWebArgs(encounterContext, encounterContext, encounterContext, feature.getFeatureString(), parameters);
        return MyChartWebViewFragment.createWebFragment(args, null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
