package epic.mychart.android.library.customobjects;

/**
 * A failed request to a server, with its cause.
 */
public class WebServiceError extends Exception {
    /**
     * Exception(cause) takes its message from cause.toString(), or null when cause is null.
     */
    public WebServiceError(Throwable cause) {
        super(cause);
    }
}
