package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

import java.util.Map;

/**
 * How a web service built from parameters writes its request and reads its answer (JSON, the one
 * format there is).
 */
public class WebProcessorProvider {
    /** Writes the call's parameters as its request body. */
    public interface RequestProcessor {
        String process(Map<String, Object> parameters);
    }

    /** Reads the answer's text as the call's result. */
    public interface ResponseProcessor {
        Object process(String answer);
    }

    public static RequestProcessor getRequestProcessor(RequestFormat format) {
        // Serializes the whole parameter map with the app's shared Gson, keys as given.
        return parameters -> GsonUtil.getGson().toJson(parameters);
    }

    /** The answer as an object of responseClass, for a call made in the context. */
    public static ResponseProcessor getResponseProcessor(ResponseFormat format, Class<?> responseClass, UserContext context) {
        // Parses with the app's shared Gson into responseClass; Gson gives null for an empty
        // answer.
        return answer -> GsonUtil.getGson().fromJson(answer, responseClass);
    }
}
