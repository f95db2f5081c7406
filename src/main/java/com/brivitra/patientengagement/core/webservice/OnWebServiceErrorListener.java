/*
 * Receives a call's failure, posted by WebService to the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

public interface OnWebServiceErrorListener {
    void onWebServiceError(WebServiceFailedException exception);
}
