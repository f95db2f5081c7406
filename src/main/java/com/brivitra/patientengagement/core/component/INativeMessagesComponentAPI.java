package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * API for native messaging. It takes the same IMessageProvider used by the web messaging API, so
 * one provider object can open either path.
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {

    /**
     * Creates a native messaging intent.
     *
     * @param patientContext with authentication metadata
     * @param context the calling context
     * @param messageProvider the provider to message
     * @return intent for native messaging
     */
    Intent createNativeMessagesIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider messageProvider);

}
