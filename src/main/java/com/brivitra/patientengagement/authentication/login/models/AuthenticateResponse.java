package com.brivitra.patientengagement.authentication.login.models;

/**
 * The login web service's answer to a login.
 */
public class AuthenticateResponse {
}
