package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

/**
 * API for test results. Access and visibility are separate checks, both returning
 * ComponentAccessResult. The list fragment is patient-scoped while the detail and encounter
 * fragments take an EncounterContext. Title, label and tab name are three separate strings, so
 * each use must take the matching getter. isTestResultAvailable answers for one data catalog item
 * only.
 */
public interface ITestResultsComponentAPI extends IComponentAPI {

    /**
     * Returns a fragment listing the test results.
     *
     * @param context The patient context.
     * @param baseUrl The base url from where to pick up the rest of the URL.
     * @return a new TestResults List fragment.
     */
    Fragment createTestResultsListFragment(PatientContext context, String baseUrl);

    /**
     * Returns a fragment representing the details of a test result.
     *
     * @param context The encounter context.
     * @param baseUrl The base url from where to pick up the rest of the URL.
     * @return a new TestResults fragment.
     */
    Fragment createTestResultsDetailFragment(EncounterContext context, String baseUrl);


    /**
     * Checks access to test results.
     *
     * @param patientContext authenticated patient context
     * @return ComponentAccessResult indicating the result of the check
     */
    ComponentAccessResult checkTestResultsAccess(PatientContext patientContext);

    /**
     * Checks visibility of test results.
     *
     * @param patientContext authenticated patient context
     * @return ComponentAccessResult indicating the result of the check
     */
    ComponentAccessResult checkTestResultsVisibility(PatientContext patientContext);

    /**
     * @return the title to display in the app.
     */
    String getTestResultsTitle();

    /**
     * @return the label to display in the app.
     */
    String getTestResultsLabel();

    /**
     * Builds arguments for test results.
     *
     * @param patientContext authenticated patient context
     * @param context        the calling context
     * @param organizationId id of organization the tests are coming from
     * @param categories     list of test categories
     *
     * @return bundle of arguments for test results
     */
    Bundle buildTestResultsArgs(PatientContext patientContext, Context context, String organizationId, List categories);

    /**
     * Determines whether a test result is available for the dataCatalogItemId.
     *
     * @param patientContext The patient context.
     * @param dataCatalogItemId ID of the data catalog item currently being displayed
     *
     * @return whether or not the test result is available.
     */
    boolean isTestResultAvailable(PatientContext patientContext, String dataCatalogItemId);

    /**
     * Creates an encounter-specific test result fragment.
     *
     * @param encounterContext an encounter context with the proper authentication contexts
     * @param dataCatalogItemId ID of the data catalog item currently being displayed
     *
     * @return Fragment representing the encounter-specific test results.
     */
    Fragment createEncounterTestResultsFragment(EncounterContext encounterContext, String dataCatalogItemId);

    /**
     * @return the tab name to display in the app.
     */
    String getTestResultsTabName();

    /**
     * Creates a new test results fragment.
     *
     * @param context           The patient context.
     * @param url               The base url from where to pick up the rest of the URL.
     * @param dataCatalogItemId The clicked id
     * @return a new test results fragment.
     */
    Fragment createTestResultsFragment(PatientContext context, String url, String dataCatalogItemId);

}
