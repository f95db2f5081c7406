package com.brivitra.patientengagement.core.utilities;

public class AuditUtil {
    public enum LogType {
        DeclineTermsAndConditions,
        ProxyEnter,
        ProxyExit,
        SwitchContext
    }

    public enum CommandActionType {
        Get,
        Put
    }
}
