package com.brivitra.patientengagement.core.session;

public interface IPETheme {
}
