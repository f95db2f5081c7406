package com.brivitra.patientengagement.core.webservice;

/**
 * A web-service call that is set up with its listeners and then run. The listeners are called on the
 * main thread once the answer arrives.
 */
public interface IWebService<T> {
    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener listener);

    void run();
}
