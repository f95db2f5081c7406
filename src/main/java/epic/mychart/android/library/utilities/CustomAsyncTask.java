package epic.mychart.android.library.utilities;

/**
 * The server's web-service calls. Its XML answers name their service's namespace.
 */
public final class CustomAsyncTask {
    /** The services whose namespaces the answers use. */
    public enum Namespace {
        MyChart_2014_Service
    }

    /**
     * Not to be instantiated; the class only carries the Namespace enum.
     */
    private CustomAsyncTask() {}
}
