package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.CurrentUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs all supported readings for the last lookbackDays.
 */
class GoogleFitSyncTask extends AsyncTask {

    /**
     * Exactly one method is called per run: notifyReadings when readings were found, otherwise
     * notifyFinished.
     */
    interface SyncCallback {
        void notifyReadings(List readings, Map nextPageTokens);
        void notifyFinished(boolean success);
    }

    private Context context;
    private String logTag;
    private String userKey;
    private String refreshToken;
    private String clientId;
    private String clientSecret;
    private int lookbackDays;
    private int[] flowsheetTypes;
    /**
     * Copied so that later changes to the caller's map do not affect a running sync.
     */
    private final Map unitsByType = new HashMap();
    private Network network;
    /**
     * Filled while fetching and handed to notifyReadings so the next sync can continue from these
     * tokens.
     */
    private final Map nextPageTokens = new HashMap();
    private SyncCallback callback;

    /**
     * Constructs a new task to do the sync work.
     */
    GoogleFitSyncTask(Context context,
                      String logTag,
                      String userKey,
                      String refreshToken,
                      String clientId,
                      String clientSecret,
                      int lookbackDays,
                      int[] flowsheetTypes,
                      Map unitsByType,
                      Network network,
                      SyncCallback callback) {
        this.context = context;
        this.logTag = logTag;
        this.userKey = userKey;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.lookbackDays = lookbackDays;
        this.flowsheetTypes = flowsheetTypes;
        this.unitsByType.clear();
        this.unitsByType.putAll(unitsByType);
        this.network = network;
        this.nextPageTokens.clear();
        this.callback = callback;
        // Preferences must be ready before the background work reads and writes timestamps and
        // fail flags.
        AppPreferences.initialize(this.context);
    }

    /**
     * Queries Google Fit with the proper configuration and creates readings based on the response.
     */
    private List fetchReadings(Date startTime, Date endTime, int flowsheetRowType, String pageToken) throws IOException, JSONException {
        List readings = new ArrayList();
        FlowsheetDataType syncDataType = FlowsheetDataType.toDataType(flowsheetRowType);

        // Types without a Google Fit value type cannot be parsed; the exception is reported per
        // type by syncData.
        if (syncDataType.getGoogleFitValueType() == null) {
            throw new IllegalStateException("Google Fit Value type is null");
        }

        String accessToken = fetchAccessToken();
        if (StringUtils.isNullOrEmpty(accessToken)) {
            throw new IllegalStateException("Access token null or empty");
        }

        // Without a page token, this is a full-range fetch, so the token for this type is reset
        // to the initial one, unless this run already has one (the whole-day refetch of a paged
        // fetch keeps the paged fetch's token).
        if (StringUtils.isNullOrEmpty(pageToken) && !nextPageTokens.containsKey(flowsheetRowType)) {
            nextPageTokens.put(flowsheetRowType, GoogleFitHelper.getInitialPageToken());
        }

        String jsonString = "";
        // Per user and type flag: the first auth failure is reported as recoverable and sets the
        // flag; a second failure in a row is reported as an error and clears it.
        String randomFailKey = userKey + flowsheetRowType + "RandomFail";
        try {
            jsonString = GoogleFitClient.fetchDataPoints(accessToken, startTime, endTime, flowsheetRowType, pageToken, network);
        } catch (GoogleAuthException e) {
            if (AppPreferences.getBoolean(randomFailKey, false)) {
                AppPreferences.putBoolean(randomFailKey, false);
                SyncErrorHandler.reportError(context, e, logTag);
            } else {
                AppPreferences.putBoolean(randomFailKey, true);
                SyncErrorHandler.reportRecoverableError(context, e, logTag);
            }
        }
        // After an auth failure jsonString stays empty, so this also ends the fetch for that type.
        if (StringUtils.isNullOrEmpty(jsonString)) {
            throw new IllegalStateException("jsonString response is null");
        }
        // Reached only after a successful response, so an earlier single failure is forgotten.
        AppPreferences.putBoolean(randomFailKey, false);

        boolean needsSummed = syncDataType == FlowsheetDataType.DISTANCE_WALKING_RUNNING;
        boolean needsAggregated = syncDataType == FlowsheetDataType.STEP_COUNT;
        boolean mergeSystolicAndDiastolic = syncDataType == FlowsheetDataType.SYSTOLIC;
        // Starts from the stored value so the saved time never moves backwards.
        long lastReadingTime = getLastReadingTime(userKey, flowsheetRowType);
        // Starts at the largest long so the first point's time wins Math.min; the latest stays 0
        // when no point needs aggregation.
        long earliestTimeOfDataNeedingAggregation = Long.MAX_VALUE;
        long latestTimeOfDataNeedingAggregation = 0;


        JSONObject syncData = new JSONObject(jsonString);

        if (syncData.has("nextPageToken")) {
            String nextPageToken = syncData.getString("nextPageToken");
            if (!StringUtils.isNullOrEmpty(nextPageToken)) {
                nextPageTokens.put(flowsheetRowType, nextPageToken);
            }
        }

        JSONArray dataPoints = null;
        int arraySize = 0;
        if (syncData.has("point")) {
            dataPoints = syncData.getJSONArray("point");
            arraySize = dataPoints.length();
        } else if (syncData.has("insertedDataPoint")) {
            dataPoints = syncData.getJSONArray("insertedDataPoint");
            arraySize = dataPoints.length();
        }
        if (dataPoints == null) {
            throw new IllegalStateException("expected Json keys not found");
        }

        FlowsheetReading oldReading = null;
        for (int i = 0; i < arraySize; i++) {
            JSONObject point = dataPoints.getJSONObject(i);
            String endTimeString = point.getString("endTimeNanos");
            long endTimeMillis = 0;
            // Nanosecond strings are cut by six digits to get milliseconds, e.g.
            // "1700000000000000000" becomes 1700000000000; shorter strings give 0 and are skipped
            // below.
            if (endTimeString.length() > 6) {
                endTimeMillis = Long.parseLong(endTimeString.substring(0, endTimeString.length() - 6));
            }
            if (endTimeMillis < startTime.getTime()) {
                continue;
            }

            // Find the latest reading by time taken
            lastReadingTime = Math.max(lastReadingTime, endTimeMillis);

            // For summed or aggregated types in a paged fetch, points only widen the time range;
            // no reading is made from them.
            if (needsSummed || needsAggregated) {
                if (!StringUtils.isNullOrEmpty(pageToken)) {
                    // Only collect the time range here; whole days are fetched again after the loop
                    earliestTimeOfDataNeedingAggregation = Math.min(earliestTimeOfDataNeedingAggregation, endTimeMillis);
                    latestTimeOfDataNeedingAggregation = Math.max(latestTimeOfDataNeedingAggregation, endTimeMillis);
                    continue;
                }
            }

            JSONArray values = point.getJSONArray("value");

            if (values.length() <= 0) {
                continue;
            }
            JSONObject value = values.getJSONObject(0);
            String dataSourceId = point.getString("originDataSourceId");

            // Summing should be done across all matching readings, not just reading points
            FlowsheetReading newReading = createReading(flowsheetRowType, endTimeMillis, dataSourceId, (needsSummed || needsAggregated));
            if (syncDataType.getGoogleFitValueType() == GoogleFitValueType.INTEGER_VALUE) {
                int gfitValue = value.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                double convertedValue = syncDataType.googleFitToCache(gfitValue, (String) unitsByType.get(syncDataType.getValue()));
                newReading.setNumericValue((int) convertedValue);

                // Merging only checks the previous reading, so same-day points must arrive next to
                // each other to be combined into one.
                if (needsAggregated && oldReading != null && isSameInstant(oldReading, newReading)) {
                    oldReading.setNumericValue(oldReading.getNumericValue() + newReading.getNumericValue());
                } else {
                    readings.add(newReading);
                    oldReading = newReading;
                }
            } else if (syncDataType.getGoogleFitValueType() == GoogleFitValueType.FLOAT_POINT_VALUE) {
                double gfitValue = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                String unit = (String) unitsByType.get(syncDataType.getValue());
                double convertedValue = syncDataType.googleFitToCache(gfitValue, unit);
                newReading.setNumericValue(convertedValue);

                if (needsSummed && oldReading != null && isSameInstant(oldReading, newReading)) {
                    oldReading.setNumericValue(oldReading.getNumericValue() + newReading.getNumericValue());
                } else {
                    readings.add(newReading);
                    oldReading = newReading;
                }

                // A blood pressure point holds systolic at index 0 and diastolic at index 1; a
                // point with one value throws JSONException.
                if (mergeSystolicAndDiastolic) {
                    value = values.getJSONObject(1);
                    gfitValue = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                    convertedValue = FlowsheetDataType.DIASTOLIC.googleFitToCache(gfitValue, unit);
                    FlowsheetReading diastolic = createReading(FlowsheetDataType.DIASTOLIC.getValue(), endTimeMillis, dataSourceId, false);
                    diastolic.setNumericValue(convertedValue);
                    readings.add(diastolic);
                }
            }
        }

        // Refetches whole days, from the start of the earliest day to the end of the latest, with
        // an empty page token so the recursive call builds readings and does not recurse again.
        if ((needsSummed || needsAggregated) && latestTimeOfDataNeedingAggregation > 0) {
            Date startTimeOfDataNeedingAggregation = new Date(earliestTimeOfDataNeedingAggregation);
            Date endTimeOfDataNeedingAggregation = new Date(latestTimeOfDataNeedingAggregation);
            Date aggregateStart = DateUtil.startOfDay(startTimeOfDataNeedingAggregation);
            Date aggregateEnd = DateUtil.endOfDay(endTimeOfDataNeedingAggregation);
            readings.addAll(fetchReadings(aggregateStart, aggregateEnd, flowsheetRowType, ""));
        }

        // Saved even when no readings were made, so the stored time is the latest point seen.
        saveLastReadingTime(userKey, flowsheetRowType, lastReadingTime);

        return readings;
    }

    /**
     * Creates a FlowsheetReading and sets the flowsheet row type, external source, value type
     * and time taken, which can be determined just from the flowsheet row type and timestamp
     *
     * @param dataSourceId       The source which produced the reading in GFit. Used to add
     *                           metadata to non-aggregated data.
     * @param partialCompletion  When true, the hour and minute of the time taken are cleared so
     *                           readings can be aggregated, and no source metadata is added.
     */
    private FlowsheetReading createReading(int syncRowType, long instantTaken, String dataSourceId, boolean partialCompletion) {
        FlowsheetReading reading = new FlowsheetReading();
        reading.setExternalSource(FlowsheetReadingExternalSource.GOOGLE_FIT);
        reading.setDataType(syncRowType);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(instantTaken);
        // Hour and minute go to their minimum so all readings of one day share an instant; seconds
        // are always cleared, milliseconds are kept.
        if (partialCompletion) {
            cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        }
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        reading.setInstantTaken(cal.getTime());
        reading.setValueType(FlowsheetRowValueType.NUMERIC);

        if (!partialCompletion && !StringUtils.isNullOrEmpty(dataSourceId)) {
            reading.setOriginalSource(MetadataUtil.toOriginalSource(dataSourceId));
        }
        return reading;
    }

    /**
     * Fetches an access token from cache. If no valid token is found, goes to the server to
     * get one.
     *
     * @return The current access token, or null if it could not be requested
     */
    private String fetchAccessToken() throws IOException {
        // Stored as "token&&&expiryMillis"; any other shape or an unparsable expiry falls back to
        // a new request.
        String pair = CurrentUser.getStoredAccessToken(userKey);
        String code = "";
        if (!StringUtils.isNullOrEmpty(pair)) {
            String[] token = pair.split("&&&");
            if (token.length == 2) {
                try {
                    long expiresAt = Long.parseLong(token[1]);
                    // The cached token is used while the current time is at or before its expiry.
                    if (Calendar.getInstance().getTimeInMillis() <= expiresAt) {
                        code = token[0];
                    }
                } catch (NumberFormatException nfe) {
                    code = "";
                }
            }
        }

        if (StringUtils.isNullOrEmpty(code)) {
            AccessToken accessToken;
            try {
                accessToken = GoogleFitClient.requestAccessToken(clientId, clientSecret, refreshToken, network);
            } catch (GoogleAuthException e) {
                SyncErrorHandler.reportError(context, e, logTag);
                return null;
            } catch (JSONException e) {
                SyncErrorHandler.reportError(context, e, logTag);
                return null;
            }
            code = accessToken.getAccessToken();
            // A blank token or a non-positive expiry is reported and not cached, and the blank
            // code is still returned, so fetchReadings then throws.
            if (StringUtils.isNullOrEmpty(code) || accessToken.getExpiration() <= 0) {
                SyncErrorHandler.reportError(context, new IllegalStateException("Received blank access token"), logTag);
            } else {
                try {
                    GoogleFitService.saveAccessToken(userKey, code, accessToken.getExpiration());
                } catch (Exception e) {
                    SyncErrorHandler.reportTokenStorageError(context);
                }
            }
        }

        return code;
    }

    /**
     * Checks whether two readings occur at the same time.  This is used to check when readings
     * can be aggregated during a sync.
     */
    private boolean isSameInstant(FlowsheetReading reading1, FlowsheetReading reading2) {
        // Same calendar day, not the same moment, since aggregated readings carry day-level times.
        return DateUtil.isSameDay(reading1.getInstantTaken(), reading2.getInstantTaken());
    }

    /**
     * Fetches readings from Google Fit for each requested flowsheet type. This method is run
     * on the background thread.
     *
     * @param params Ignored.
     * @return A list of readings retrieved from Google Fit, or null if an error occurs
     */
    protected List syncData(Void... params) {
        // Null is returned here, so the callback reports the sync as failed.
        if (StringUtils.isNullOrEmpty(userKey) ||
                StringUtils.isNullOrEmpty(refreshToken) ||
                flowsheetTypes == null ||
                flowsheetTypes.length == 0) {
            return null;
        }
        List output = new ArrayList();

        Date endTimeDate = new Date();
        Date startTimeDate;
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(endTimeDate);
        // Lookback counts back whole calendar days from now, keeping the current time of day.
        startCal.add(Calendar.DAY_OF_MONTH, -lookbackDays);
        startTimeDate = startCal.getTime();

        int[] dedupedFlowsheetTypes = dedupeTypes(flowsheetTypes);
        final Map pageTokens = GoogleFitHelper.getPageTokens(userKey, dedupedFlowsheetTypes);
        boolean fetchFailure = true;
        final Set syncedTypes = new HashSet();
        for (int flowsheetRowType : dedupedFlowsheetTypes) {
            FlowsheetDataType syncDataType = FlowsheetDataType.toDataType(flowsheetRowType);
            // Types sharing one request content are fetched only once per run.
            if (syncedTypes.contains(syncDataType.getGoogleFitRestRequestContent())) {
                // Skip the query if the same request (diastolic/systolic) has already been synced
                continue;
            }
            syncedTypes.add(syncDataType.getGoogleFitRestRequestContent());
            try {
                List subOutput = fetchReadings(startTimeDate, endTimeDate, flowsheetRowType, (String) pageTokens.get(flowsheetRowType));
                if (!subOutput.isEmpty()) {
                    output.addAll(subOutput);
                    fetchFailure = false;
                }
            } catch (IOException e) {
                SyncErrorHandler.reportNetworkError(context, e, logTag);
                // A network error stops the whole sync and drops readings already collected.
                return null;
            } catch (IllegalStateException e) {
                SyncErrorHandler.reportDataTypeError(context, syncDataType, e, logTag);
                // A type that fails to parse counts as handled, so no "no readings" report
                // follows.
                fetchFailure = false;
            } catch (JSONException e) {
                SyncErrorHandler.reportDataTypeError(context, syncDataType, e, logTag);
                fetchFailure = false;
            }
        }
        if (fetchFailure) {
            SyncErrorHandler.reportNoReadings(context, logTag);
        }

        // Saved even when no readings were found.
        saveLastSyncTime(userKey, Calendar.getInstance(LocaleUtil.getLocale()).getTimeInMillis());
        return output;
    }

    /**
     * Removes duplicate values from an array of {@link FlowsheetDataType} values.
     *
     * This process does the following:
     * - Removes duplicate values
     * - Removes the "SYSTOLIC" flowsheet row type if the "DIASTOLIC" type is not requested,
     * otherwise removes the "DIASTOLIC" type. This allows the sync process to only perform
     * a blood pressure sync once, since both readings always come together.
     *
     * @param input An array of FlowsheetDataType Ids (ints)
     * @return An array containing the values of `input` without duplicates.
     */
    private int[] dedupeTypes(int[] input) {
        Set deduped = new HashSet();
        for (int type : input) {
            deduped.add(Integer.valueOf(type));
        }
        // Only systolic is kept when both are requested, since its fetch also builds diastolic
        // readings; systolic alone is removed, and diastolic alone is also removed by the else
        // branch.
        if (deduped.contains(FlowsheetDataType.SYSTOLIC.getValue()) && !deduped.contains(FlowsheetDataType.DIASTOLIC.getValue())) {
            deduped.remove(FlowsheetDataType.SYSTOLIC.getValue());
        } else {
            deduped.remove(FlowsheetDataType.DIASTOLIC.getValue());
        }
        // HashSet order is not defined, so the output order of types can differ from the input.
        int[] output = new int[deduped.size()];
        int index = 0;
        for (Object type : deduped) {
            output[index++] = (Integer) type;
        }
        return output;
    }

    static long getLastReadingTime(String userKey, int flowsheetRowType) {
        return AppPreferences.getLong(lastReadingKey(userKey, flowsheetRowType), 0L);
    }

    private static String lastReadingKey(String userKey, int flowsheetRowType) {
        return "Last Reading" + userKey + flowsheetRowType;
    }

    static long getLastSyncTime(String userKey) {
        return AppPreferences.getLong(lastSyncKey(userKey), 0L);
    }

    private static String lastSyncKey(String userKey) {
        return "Last Sync" + userKey;
    }

    private void saveLastReadingTime(String userKey, int flowsheetRowType, long time) {
        String key = lastReadingKey(userKey, flowsheetRowType);
        AppPreferences.putLong(key, time);
    }

    private void saveLastSyncTime(String userKey, long time) {
        AppPreferences.putLong(lastSyncKey(userKey), time);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return syncData();
    }

    @Override
    protected void onPostExecute(Object output) {
        deliverResult((List) output);
    }

    /**
     * A null list means failure, an empty list success with nothing to send; only a non-empty list
     * goes out together with the page tokens.
     */
    protected void deliverResult(List readings) {
        if (readings == null) {
            callback.notifyFinished(false);
        } else if (readings.isEmpty()) {
            callback.notifyFinished(true);
        } else {
            callback.notifyReadings(readings, nextPageTokens);
        }
    }
}
