package epic.mychart.android.library.customobjects;

/**
 * What went wrong with a request.
 */
public class ErrorInfo {
    private Exception exception;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
