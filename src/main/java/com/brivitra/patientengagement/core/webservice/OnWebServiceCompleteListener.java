/*
 * Receives a call's parsed result; WebService posts it to the main thread.
 */
package com.brivitra.patientengagement.core.webservice;

public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T result);
}
