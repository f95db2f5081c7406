package epic.mychart.android.library.springboard;

import android.app.Activity;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.appointments.Models.FeatureDetails;
import epic.mychart.android.library.general.DeepLinkLauncher;

import java.util.Collections;

/**
 * A feature the organization adds to the app, such as a link shown with upcoming appointments: a
 * named URL, which is an app link or a web page.
 */
public class CustomFeature {
    /** Where the app offers the feature. */
    public enum WPFeatureType {
        /** With an appointment (its arrival's additional actions). */
        CONTEXTUAL_FDI
    }

    private String upcomingApptLinkKey;
    private String url;
    private WPFeatureType featureType;

    /**
     * The feature of the details; linked by identifier, it opens through the app's FDI link to the
     * feature's ID, else through its URL.
     */
    public static CustomFeature create(FeatureDetails details, boolean shouldLinkByIdentifier) {
        // The FDI link is used only when linking by identifier and the details have an ID;
        // otherwise the details' own URL is used.
        String url = shouldLinkByIdentifier && details.getId() != null
                ? DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.FDI, Collections.singletonMap("id", details.getId()))
                : details.getUrl();
        // Every feature built from details is created as linked.
        return create(url, true, details.getName());
    }

    /** The feature at the URL, which its callers give linked (isLinked) as the app opens it. */
    public static CustomFeature create(String url, boolean isLinked, String name) {
        // Only the URL is stored. The link key and feature type stay null until set; this class
        // shows a setter only for the type.
        CustomFeature feature = new CustomFeature();
        feature.url = url;
        return feature;
    }

    public String getUpcomingApptLinkKey() {
        return upcomingApptLinkKey;
    }

    public void setFeatureType(WPFeatureType featureType) {
        this.featureType = featureType;
    }

    /**
     * Opens the feature's link from the activity through the deep-link component; the title, patient
     * and source are those of the link's page (null: the link's own and the current patient).
     */
    public void launch(Activity activity, String title, String patientAccountId, String source, boolean animate) {
        DeepLinkLauncher.launchDeepLink(activity, url);
    }
}
