/*
 * Captures the device's time zone and clock format once, at construction, for the item feed
 * request. The offset and the daylight flag both come from the same Date, so the offset and the
 * zone name agree with each other.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class TimeZoneInfo {
    @SerializedName("TimeZoneIdentifier")
    private String _timeZoneIdentifier;
    @SerializedName("OffsetFromUTC")
    private int _timeZoneOffsetFromUTC;
    @SerializedName("TimeZoneMarker")
    private String _timeZoneMarker;
    @SerializedName("Use24HourFormat")
    private boolean _use24HourFormat;

    TimeZoneInfo(Context context) {
        Date date = new Date();
        long currentTime = date.getTime();
        TimeZone timeZone = TimeZone.getDefault();
        boolean isDaylightSavings = timeZone.inDaylightTime(date);

        // getOffset includes any daylight saving shift. Milliseconds are converted to seconds, so
        // a zone five hours behind UTC gives -18000000 ms and -18000.
        _timeZoneOffsetFromUTC = (int) TimeUnit.MILLISECONDS.toSeconds(timeZone.getOffset(currentTime));
        // The short name follows the same daylight flag, so it switches between the standard and
        // daylight forms.
        _timeZoneMarker = timeZone.getDisplayName(isDaylightSavings, TimeZone.SHORT);
        _use24HourFormat = DateFormat.is24HourFormat(context);
        _timeZoneIdentifier = timeZone.getID();
    }
}
