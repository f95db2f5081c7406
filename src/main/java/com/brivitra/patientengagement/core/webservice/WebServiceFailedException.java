package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Exception {
    /**
     * What went wrong: no answer at all (the network), the server turning the request away for
     * too many requests (HTTP 429), another HTTP error, or anything else (a bad URL, an answer that
     * does not parse).
     */
    public enum ErrorType {
        NoNetworkConnectionError,
        TooManyRequestsError,
        ServerError,
        UnknownError
    }

    private final ErrorType errorType;

    /**
     * cause is null for HTTP errors, where no exception lies behind the failure. message may be
     * null when the cause had none.
     */
    public WebServiceFailedException(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    /** What the failure came from (the network's or the parser's exception), if anything. */
    public Throwable getException() {
        return getCause();
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
