/*
 * The answer formats a processor can be asked for; JSON only.
 */
package com.brivitra.patientengagement.core.webservice.annotation;

public enum ResponseFormat {
    JSON
}
