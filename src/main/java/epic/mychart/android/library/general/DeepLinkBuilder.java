package epic.mychart.android.library.general;

import android.net.Uri;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.Map;

/**
 * Builds an app link (epichttp://host?key=value…) to one of the app's screens, for the user's own
 * organization or, with eorgid, for another (external) one.
 */
public class DeepLinkBuilder {
    private final String url;
    private OrganizationInfo organization;

    public DeepLinkBuilder(String url) {
        this.url = url;
    }

    public static String build(String host, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().scheme("epichttp").authority(host);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /** The organization whose record the link opens. */
    public DeepLinkBuilder setOrganization(OrganizationInfo organization) {
        this.organization = organization;
        return this;
    }

    /** The link; an external organization's adds its ID as eorgid. */
    public String getUrl() {
        if (organization == null || !organization.isExternal()) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("eorgid", organization.getOrganizationID()).build().toString();
    }
}
