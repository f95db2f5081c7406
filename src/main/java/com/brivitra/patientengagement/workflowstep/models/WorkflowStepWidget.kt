package com.brivitra.patientengagement.workflowstep.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.google.gson.annotations.SerializedName

/**
 * A model object that represents a workflow step widget.
 */
class WorkflowStepWidget() : Parcelable {
    /**
     * Raw type key from the server; stays empty or null when absent, and then widgetType resolves
     * to null.
     */
    @SerializedName(value = "WidgetDescriptor")
    private var widgetDescriptor: String? = ""

    /**
     * A short summary of data in the workflow step widget.
     */
    @SerializedName(value = "NewDataText")
    var newDataText: String? = ""
        private set

    /**
     * A longer description of data in the workflow step widget.
     */
    @SerializedName(value = "DetailsText")
    var detailsText: String? = ""
        private set

    /**
     * A workflow step widget type.
     */
    var widgetType: WidgetType? = null
        private set
        /**
         * Caches the first non-null lookup; an unknown descriptor yields null, so the lookup
         * repeats on every read.
         */
        get () {
            if (field == null) {
                // Resolve the widget type lazily from the descriptor.
                field = WidgetType.findByDescriptor(widgetDescriptor)
            }

            return field
        }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every value.
     */
    constructor(parcel: Parcel) : this() {
        widgetDescriptor = parcel.readString()
        newDataText = parcel.readString()
        detailsText = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the descriptor and texts are written; widgetType is rebuilt from the descriptor after
     * unparceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(widgetDescriptor)
        parcel.writeString(newDataText)
        parcel.writeString(detailsText)
    }

    /**
     * An enum to list the possible types of workflow step widgets.
     */
    enum class WidgetType {
        /**
         * Represents the test results widget type.
         */
        TestResultsWidget {
            // Returns false when the test results component is not registered, so the widget is
            // treated as inaccessible.
            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                // Check access to test results through the component API.
                val testResultsComponentAPI: ITestResultsComponentAPI =
                    ComponentAPIProvider.getSharedInstance()
                        .getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                        ?: return false

                return testResultsComponentAPI.checkTestResultsAccess(
                    encounterContext
                ) == ComponentAccessResult.ACCESS_ALLOWED
            }

            // Returns null when the test results component is not registered; androidContext is
            // not used here.
            override fun getLaunchFragment(
                encounterContext: EncounterContext,
                androidContext: Context,
                activityName: String
            ): Fragment? {
                // Use the component API to create the test results fragment.
                val testResultsComponentAPI: ITestResultsComponentAPI =
                    ComponentAPIProvider.getSharedInstance()
                        .getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI::class.java)
                        ?: return null

                return testResultsComponentAPI.createEncounterTestResultsFragment(
                    encounterContext,
                    activityName
                )
            }

            override fun getWidgetIcon(): Int {
                return R.drawable.beaker
            }

            override fun getWidgetTitle(): Int {
                return R.string.wp_workflow_step_test_results_title
            }
        },
        /**
         * Represents the medications widget type.
         */
        MedicationsWidget {
            override fun hasSecurity(encounterContext: EncounterContext): Boolean {
                // Check access to medications through the component API.
                val medicationsComponentAPI: IMedicationsComponentAPI =
                    ComponentAPIProvider.getSharedInstance()
                        .getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                        ?: return false

                // Only ACCESS_ALLOWED grants access; every other access result counts as no
                // access.
                return medicationsComponentAPI.checkEncounterMedicationsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED
            }

            override fun getLaunchFragment(
                encounterContext: EncounterContext,
                androidContext: Context,
                activityName: String
            ): Fragment? {
                // Use the component API to create the medications fragment.
                val medicationsComponentAPI: IMedicationsComponentAPI =
                    ComponentAPIProvider.getSharedInstance()
                        .getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI::class.java)
                        ?: return null

                // The !! throws if the component returns null, unlike the null returned when the
                // component is missing.
                return medicationsComponentAPI.createMedicationsFragment(encounterContext, activityName)!!
            }

            override fun getWidgetIcon(): Int {
                return R.drawable.medications
            }

            override fun getWidgetTitle(): Int {
                return R.string.wp_workflow_step_medications_title
            }
        };

        /**
         * True if the user has security for the widget and false otherwise.
         */
        abstract fun hasSecurity(encounterContext: EncounterContext): Boolean

        /**
         * Gets the destination fragment associated with the widget with the correct context.
         */
        abstract fun getLaunchFragment(
            encounterContext: EncounterContext,
            androidContext: Context,
            activityName: String
        ): Fragment?

        /**
         * Gets the icon shown next to the widget title.
         */
        @DrawableRes
        abstract fun getWidgetIcon(): Int

        /**
         * Gets the title of the widget.
         */
        @StringRes
        abstract fun getWidgetTitle(): Int

        /**
         * Resolves a workflow step widget type from the descriptor.
         */
        companion object {
            /**
             * Returns the workflow step widget type for the given descriptor, or null if no type corresponds to the descriptor.
             */
            fun findByDescriptor(descriptor: String?): WidgetType? {
                // Matching is exact and case-sensitive; null or any other string maps to null.
                return when (descriptor) {
                    "TEST_RESULTS_WIDGET" -> TestResultsWidget
                    "MEDICATIONS_WIDGET" -> MedicationsWidget
                    else -> null
                }
            }
        }
    }

    /**
     * Named CREATOR because the Android Parcelable mechanism looks up the creator by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<WorkflowStepWidget> {
        override fun createFromParcel(parcel: Parcel): WorkflowStepWidget {
            return WorkflowStepWidget(parcel)
        }

        /**
         * Slots start null; the framework fills them when reading a parcelled array.
         */
        override fun newArray(size: Int): Array<WorkflowStepWidget?> {
            return arrayOfNulls(size)
        }
    }
}
