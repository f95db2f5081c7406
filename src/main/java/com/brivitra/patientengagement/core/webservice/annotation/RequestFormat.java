/*
 * The request formats a processor can be asked for; JSON only.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

public enum RequestFormat {
    JSON
}
