package com.brivitra.patientengagement.core.webservice;

/**
 * A web-service call that is set up with its listeners and then run. The listeners are called on the
 * main thread once the answer arrives. A call may also be set up piece by piece: its URL, headers,
 * parameters and how they and the answer are processed.
 */
public interface IWebService<T> {
    /**
     * The listener setters return the call, so set-up and run() can be chained.
     */
    IWebService<T> setOnCompleteListener(OnWebServiceCompleteListener<T> listener);

    IWebService<T> setOnErrorListener(OnWebServiceErrorListener listener);

    /** The same as setOnCompleteListener. */
    default IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        return setOnCompleteListener(listener);
    }

    /** The same as setOnErrorListener. */
    default IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        return setOnErrorListener(listener);
    }

    void setUrl(String url);

    void setUserAgent(String userAgent);

    void setAuthorization(String authorization);

    /**
     * Returns the call for chaining, unlike the other setters.
     */
    IWebService<T> addHeader(String name, String value);

    void setRequestProcessor(WebProcessorProvider.RequestProcessor processor);

    void setResponseProcessor(WebProcessorProvider.ResponseProcessor processor);

    /** A value of the request, which the request processor writes. */
    void addParameter(String name, Object value);

    /**
     * Starts the call without waiting; the answer or the failure arrives later through the
     * listeners.
     */
    void run();
}
