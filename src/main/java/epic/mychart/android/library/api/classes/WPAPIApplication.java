package epic.mychart.android.library.api.classes;

import android.app.Application;

import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The Application of a host app that takes part in the SDK's work.
 */
public abstract class WPAPIApplication extends Application {
    /** Null when the running application is not a WPAPIApplication. */
    public static WPAPIApplication getApplication() {
        // MyChartManager.application may be any Application; the instanceof check keeps hosts that
        // don't extend this class working, returning null for them.
        return MyChartManager.application instanceof WPAPIApplication ? (WPAPIApplication) MyChartManager.application : null;
    }

    /** Null when the host shows no disclosures of its own. */
    public abstract IWPProminentDisclosureListener getProminentDisclosureListener();
}
