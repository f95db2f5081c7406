package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Exception {
    public WebServiceFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
