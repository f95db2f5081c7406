package com.brivitra.patientengagement.core.webservice;

public class WebServiceFailedException extends Exception {
}
