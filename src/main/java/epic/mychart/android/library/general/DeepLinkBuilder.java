package epic.mychart.android.library.general;

import android.net.Uri;

import java.util.Map;

/**
 * Builds an app link (epichttp://host?key=value…) to one of the app's screens.
 */
public class DeepLinkBuilder {
    public static String build(String host, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().scheme("epichttp").authority(host);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
