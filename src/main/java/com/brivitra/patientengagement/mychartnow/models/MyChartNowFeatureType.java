package com.brivitra.patientengagement.mychartnow.models;

import com.brivitra.patientengagement.core.session.BedsideContext;

/**
 * The MyChart Now activities this app knows, by their descriptors, with the security point a patient
 * needs for each (none when null).
 */
public enum MyChartNowFeatureType {
    /**
     * A null security point lets any patient use the activity.
     */
    ContinuingCare("WB_CONTINUINGCARE", null),
    AfterVisitSummary("WB_AVS", null),
    Messages("WB_MESSAGES", "MESSAGING");

    private final String activityDescriptor;
    private final String securityPoint;

    MyChartNowFeatureType(String activityDescriptor, String securityPoint) {
        this.activityDescriptor = activityDescriptor;
        this.securityPoint = securityPoint;
    }

    /** The type of the activity (case does not matter), or null. */
    public static MyChartNowFeatureType enumFromActivity(String activity) {
        for (MyChartNowFeatureType type : values()) {
            // A null activity never matches, so it gives null.
            if (type.activityDescriptor.equalsIgnoreCase(activity)) {
                return type;
            }
        }
        return null;
    }

    public static String getFeatureActivityDescriptor(MyChartNowFeatureType type) {
        // A null type gives a null descriptor.
        return type != null ? type.activityDescriptor : null;
    }

    /** Whether the encounter's patient may use the activity. */
    public boolean hasSecurityForEncounter(BedsideContext context) {
        // The patient is read only when a security point is set; then the context's patient must
        // not be null.
        return securityPoint == null || context.getPatient().hasSecurityPoint(securityPoint);
    }
}
