package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

public interface IPEPerson {
    String getToken(TokenType tokenType);
}
