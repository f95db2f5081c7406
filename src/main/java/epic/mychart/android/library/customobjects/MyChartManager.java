package epic.mychart.android.library.customobjects;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's start: keeps the application and registers the component APIs.
 */
public class MyChartManager {
    public static Application application;
    public static Context applicationContext;

    public static void initialize(Application app) {
        application = app;
        applicationContext = app.getApplicationContext();
    }
}
