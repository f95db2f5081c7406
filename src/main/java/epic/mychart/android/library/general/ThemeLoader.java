/*
 * Hands a phonebook entry's theme to a listener once the entry's brand logo has been fetched, so
 * the theme is reported whether the logo load succeeded or failed.
 */
package epic.mychart.android.library.general;

import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Loads an organization's branding (its logo) so its screens can show it; the listener, if any,
 * gets the organization's theme once the load has ended either way.
 */
public class ThemeLoader {
    public static void loadTheme(IAuthenticationComponentAPI.IPhonebookEntry entry, boolean forceRefresh, String okButtonText,
                                 IAuthenticationComponentHostingApplication.IThemeListener listener) {
        // Only a WebServer entry has a logo and theme here; any other entry, null included,
        // returns without ever calling the listener.
        if (!(entry instanceof WebServer)) {
            return;
        }
        WebServer server = (WebServer) entry;
        server.getBrandLogo(MyChartManager.applicationContext, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource fromDataSource) {
                // Both outcomes report the same theme, so a failed logo load still lets the caller
                // go on; with a null listener the logo is still loaded but nobody is told.
                if (listener != null) listener.onThemeLoaded(server.getTheme());
            }

            @Override
            public void onImageLoadFailed(IImageDataSource fromDataSource) {
                if (listener != null) listener.onThemeLoaded(server.getTheme());
            }
        }, false);
    }
}
