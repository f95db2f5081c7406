/*
 * Builds the request body for fetching the item feed, describing what this client supports. The
 * constructor fixes most capability flags, and callers supply passcode and fingerprint
 * availability, the contexts string, the site and app names, the monitored appointment and two
 * display choices. The Context is used only to build the time zone info, which records the device
 * zone and clock format at construction time. Fields are serialized under capitalized JSON keys
 * and have no getters.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class GetItemFeedRequest {
    @SerializedName("PasscodeAvailable")
    private boolean _passcodeAvailable;
    @SerializedName("FingerprintAvailable")
    private boolean _fingerprintAvailable;
    @SerializedName("TouchIdAvailable")
    private boolean _touchIdAvailable;
    @SerializedName("FaceIdAvailable")
    private boolean _faceIdAvailable;
    @SerializedName("AvailableMyChartNowContexts")
    private String _availableMyChartNowContexts;
    @SerializedName("CareCompanionCompatible")
    private boolean _careCompanionCompatible;
    @SerializedName("ClientTimeZoneInfo")
    private TimeZoneInfo _timeZoneInfo;
    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean _supportWebOnlyVideoVisit;
    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean _supportMobileOnlyVideoVisit;
    @SerializedName("WebSiteName")
    private String _websiteName;
    @SerializedName("CanArriveWithoutLocation")
    private boolean _canArriveWithoutLocation;
    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String _currentlyMonitoredAppointmentCsn;
    @SerializedName("ShouldDisplayAppleWatchCard")
    private boolean _shouldDisplayAppleWatchCard;
    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean _shortenHeaderStringsForMyChartNowContexts;
    @SerializedName("ShouldDisplayAppReviewCard")
    private boolean _shouldDisplayAppReviewCard;
    @SerializedName("ShouldReturnMessageFeedItem")
    private boolean _shouldReturnMessageFeedItem;
    @SerializedName("AppDisplayName")
    private String _appDisplayName;
    @SerializedName("SupportsEnhancedNotificationCard")
    private boolean _supportsEnhancedNotificationCard;

    public GetItemFeedRequest(
            Context context,
            boolean passcodeAvailable,
            boolean touchAvailable,
            String availableContexts,
            String websiteName,
            String monitoredCsn,
            boolean shouldDisplayAppReviewCard,
            boolean shouldReturnMessageFeedItem,
            String appDisplayName)
    {
        _passcodeAvailable = passcodeAvailable;
        // The touchAvailable argument fills the fingerprint flag, not the TouchIdAvailable one.
        _fingerprintAvailable = touchAvailable;
        // Touch ID and Face ID are never reported from this client
        _touchIdAvailable = false;
        _faceIdAvailable = false;
        _availableMyChartNowContexts = availableContexts;
        // These capability flags are constants. Every request claims care companion compatibility,
        // mobile-only video visit support, arrival without location and the enhanced notification
        // card. It never claims web-only video, the watch card or shortened header strings.
        _careCompanionCompatible = true;
        // The time zone snapshot is taken here, so a request built before the device zone changes
        // still reports the old zone.
        _timeZoneInfo = new TimeZoneInfo(context);
        _supportWebOnlyVideoVisit = false;
        _supportMobileOnlyVideoVisit = true;
        _websiteName = websiteName;
        _canArriveWithoutLocation = true;
        _currentlyMonitoredAppointmentCsn = monitoredCsn;
        _shouldDisplayAppleWatchCard = false;
        _shortenHeaderStringsForMyChartNowContexts = false;
        _shouldDisplayAppReviewCard = shouldDisplayAppReviewCard;
        _shouldReturnMessageFeedItem = shouldReturnMessageFeedItem;
        _appDisplayName = appDisplayName;
        _supportsEnhancedNotificationCard = true;
    }

}
