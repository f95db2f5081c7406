package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * A feed item offering an earlier appointment.
 */
public class FastPassFeedItem extends FeedItem {
    /**
     * What the user asked of the offer.
     */
    public enum RequestType {
        /**
         * -1 is the fallback for unknown values.
         */
        UNKNOWN(-1),
        ACCEPT(0),
        DECLINE(1);

        private final int _value;

        RequestType(int value) {
            _value = value;
        }

        /**
         * Values not listed give UNKNOWN.
         */
        public static RequestType getEnumForValue(int enumValue) {
            // The first type whose value matches wins.
            for (RequestType type : values())
                if (type._value == enumValue)
                    return type;

            // Any other value, such as 2, gives UNKNOWN.
            return UNKNOWN;
        }
    }
}
