/*
 * Holds the server's reply to an offer response: the updated feed item, request type, status code,
 * display text and appointment id. The numeric codes are stored as ints and turned into enums only
 * when the getters run.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

public class RespondToOfferResponse {

    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem _fastPassFeedItem;
    @SerializedName("RequestType")
    private int _requestType;
    @SerializedName("ResponseStatus")
    private int _responseStatus;
    @SerializedName("StatusDisplayText")
    private String _statusDisplayText;
    @SerializedName("AppointmentCSN")
    private String _appointmentCsn;

    public FastPassFeedItem getFastPassFeedItem() { return _fastPassFeedItem; }

    public FastPassFeedItem.RequestType getRequestType() {
        return FastPassFeedItem.RequestType.getEnumForValue(_requestType);
    }

    public enum ResponseStatus {
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;

        ResponseStatus(int responseStatus) {
            _value = responseStatus;
        }

        /**
         * Scans values() in order and returns the first constant whose code matches; any code
         * outside -1, 0 and 1, such as 5, yields UNKNOWN.
         */
        public static ResponseStatus getEnumForValue(int enumValue) {
            for(ResponseStatus status : values())
                if (status._value == enumValue)
                    return status;

            return UNKNOWN;
        }
    }

    /**
     * A reply with no ResponseStatus key leaves the int at its default of 0, which maps to FAILURE
     * rather than UNKNOWN.
     */
    public ResponseStatus getResponseStatus() { return ResponseStatus.getEnumForValue(_responseStatus); }
    public String getStatusDisplayText() { return _statusDisplayText; }

}
