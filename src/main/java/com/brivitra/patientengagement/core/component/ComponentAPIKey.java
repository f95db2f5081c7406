/*
 * Names the components whose API can be looked up through ComponentAPIProvider. The continuing
 * care fragment manager, for example, asks for MyChartRef and MyChartNow with these keys and skips
 * that step when the lookup returns null.
 */
package com.brivitra.patientengagement.core.component;

public enum ComponentAPIKey {
    MyChartRef,
    MyChartNow,
    ShareEverywhere,
    ToDo,
    Questionnaires,
    QuestionnairesBridging,
    EducationWebView,
    Appointment,
    TrackMyHealth,
    HomePage,
    CareTeam,
    HappeningSoon,
    Authentication,
    ProblemList,
    Education,
    HealthSummaryBridging,
    PreventiveCare,
    TestResults,
    TestResultDetail,
    Medications,
    MedicationsBridging,
    HappyTogether,
    HappyTogetherOrgPopup,
    Application,
    DeepLinkManager,
    UpcomingOrders,
    Messages,
    NativeMessages,
    InfectionControl,
    WebUploadBridging,
    ContinuingCare,
    Billing,
    MyDocuments,
    Requests,
    Onboarding,
    Visits,
    WorkflowStep
}
