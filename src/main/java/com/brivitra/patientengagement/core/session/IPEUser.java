package com.brivitra.patientengagement.core.session;

public interface IPEUser extends IPEPerson {
}
