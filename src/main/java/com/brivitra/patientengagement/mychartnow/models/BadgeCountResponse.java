package com.brivitra.patientengagement.mychartnow.models;

/**
 * The answer to a MyChart Now badge count request; no caller reads it yet.
 */
public class BadgeCountResponse {
}
