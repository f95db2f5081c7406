package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.googlefit.GoogleFitValueType;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.UnitConverter;

import java.util.Date;

/**
 * Enum for supported flowsheet data types
 */
public enum FlowsheetDataType {

    /**
     * Heights from Google Fit are cached in meters; the conversions below bring every known unit
     * to that base.
     */
    HEIGHT(32000, R.string.wp_trackmyhealth_link_row_name_height) {
        @Override
        public double googleFitToCache(double googleFitValue, String googleFitUnit) {
            // Matching relies on normalizeUnit returning the lowercase spellings listed in these
            // cases; a spelling it produces that is not listed falls to the default branch.
            switch (MetadataUtil.normalizeUnit(googleFitUnit)) {
                case "cm":
                case "centimeter":
                case "centimeters":
                    return UnitConverter.centimetersToMeters(googleFitValue);
                case "m":
                case "meter":
                case "meters":
                    return googleFitValue;
                case "ft":
                case "foot":
                case "feet":
                    return UnitConverter.feetToMeters(googleFitValue);
                case "in":
                case "inch":
                case "inches":
                // An unrecognised or missing unit is treated as inches, so a value in any unit not
                // listed here is converted as if it were inches.
                default:
                    return UnitConverter.inchesToMeters(googleFitValue);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.height:com.google.android.gms:merge_height";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_body;
        }
    },
    BODY_FAT_PERCENTAGE(32004, R.string.wp_trackmyhealth_link_row_name_body_fat_percentage),
    /**
     * Body temperature is cached in degrees Celsius.
     */
    BODY_TEMPERATURE(32006, R.string.wp_trackmyhealth_link_row_name_body_temperature) {
        @Override
        public double googleFitToCache(double googleFitValue, String googleFitUnit) {
            switch (MetadataUtil.normalizeUnit(googleFitUnit)) {
                case "°c":
                case "degc":
                case "celsius":
                    return googleFitValue;
                case "°f":
                case "degf":
                case "fahrenheit":
                // An unrecognised or missing unit is treated as Fahrenheit, so a Celsius reading
                // with an unexpected unit label would be converted a second time.
                default:
                    return UnitConverter.fahrenheitToCelsius(googleFitValue);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.body.temperature:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            // Shares the body image with HEIGHT, so changing HEIGHT's image also changes this
            // row's image.
            return HEIGHT.getImageResourceId();
        }
    },
    /**
     * Weight is cached in kilograms.
     */
    WEIGHT(32001, R.string.wp_trackmyhealth_link_row_name_weight) {
        @Override
        public double googleFitToCache(double googleFitValue, String googleFitUnit) {
            switch (MetadataUtil.normalizeUnit(googleFitUnit)) {
                case "kg":
                case "kilogram":
                case "kilograms":
                    return googleFitValue;
                case "lb":
                case "lbs":
                case "pound":
                case "pounds":
                // An unrecognised or missing unit is treated as pounds and converted to kilograms.
                default:
                    return UnitConverter.poundsToKilograms(googleFitValue);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.weight:com.google.android.gms:merge_weight";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_weight;
        }
    },
    LEAN_BODY_MASS(32002, R.string.wp_trackmyhealth_link_row_name_lean_body_mass),
    BODY_MASS_INDEX(32003, R.string.wp_trackmyhealth_link_row_name_body_mass_index),
    HEART_RATE(32005, R.string.wp_trackmyhealth_link_row_name_pulse) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_pulse;
        }
    },
    /**
     * Systolic and diastolic share one blood pressure data source; DIASTOLIC delegates to these
     * methods, so a change here changes both rows.
     */
    SYSTOLIC(32007, R.string.wp_trackmyhealth_link_row_name_blood_pressure_systolic) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_pressure:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_bloodpressure;
        }
    },
    /**
     * Diastolic readings come from the same Google Fit blood pressure source as systolic, so every
     * Google Fit property is taken from SYSTOLIC and stays in step with it.
     */
    DIASTOLIC(32008, R.string.wp_trackmyhealth_link_row_name_blood_pressure_diastolic) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return SYSTOLIC.getGoogleFitRestRequestContent();
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return SYSTOLIC.getGoogleFitValueType();
        }

        @Override
        public int getImageResourceId() {
            return SYSTOLIC.getImageResourceId();
        }
    },
    RESPIRATORY_RATE(32009, R.string.wp_trackmyhealth_link_row_name_respiratory_rate),
    FORCED_VITAL_CAPACITY(32015, R.string.wp_trackmyhealth_link_row_name_forced_vital_capacity),
    FORCED_EXPIRATORY_VOLUME(32016, R.string.wp_trackmyhealth_link_row_name_forced_expiratory_volume),
    PEAK_EXPIRATORY_FLOW_RATE(32017, R.string.wp_trackmyhealth_link_row_name_peak_expiratory_flow_rate),
    INHALER_USAGE(32025, R.string.wp_trackmyhealth_link_row_name_inhaler_uses),
    OXYGEN_SATURATION(32010, R.string.wp_trackmyhealth_link_row_name_oxygen_saturation) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.oxygen_saturation:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_blood_drop;
        }
    },
    PERIPHERAL_PERFUSION(32011, R.string.wp_trackmyhealth_link_row_name_peripheral_perfusion_index),
    BLOOD_ALCOHOL_CONTENT(32014, R.string.wp_trackmyhealth_link_row_name_blood_alcohol_content),
    /**
     * Blood glucose is cached in mmol/L.
     */
    BLOOD_GLUCOSE(32012, R.string.wp_trackmyhealth_link_row_name_blood_glucose) {
        @Override
        public double googleFitToCache(double googleFitValue, String googleFitUnit) {
            switch (MetadataUtil.normalizeUnit(googleFitUnit)) {
                case "mmol":
                case "mmol/l":
                case "mmoll":
                    return googleFitValue;
                case "mg/dl":
                case "mgdl":
                // An unrecognised or missing unit is treated as mg/dL and converted to mmol/L.
                default:
                    return UnitConverter.mgPerDeciliterToMmolPerLiter(googleFitValue);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.blood_glucose:com.google.android.gms:merged";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_glucose;
        }
    },
    ELECTRODERMAL_ACTIVITY(32013, R.string.wp_trackmyhealth_link_row_name_electrodermal_activity),
    /**
     * Step counts are read as integers, unlike every other Google Fit row, which reads floating
     * point values.
     */
    STEP_COUNT(32018, R.string.wp_trackmyhealth_link_row_name_steps) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.INTEGER_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_steps;
        }
    },
    /**
     * Walking and running distance is cached in meters.
     */
    DISTANCE_WALKING_RUNNING(32019, R.string.wp_trackmyhealth_link_row_name_distance_total) {
        @Override
        public double googleFitToCache(double googleFitValue, String googleFitUnit) {
            switch (MetadataUtil.normalizeUnit(googleFitUnit)) {
                case "km":
                case "kilometer":
                case "kilometers":
                    return UnitConverter.kilometersToMeters(googleFitValue);
                case "m":
                case "meter":
                case "meters":
                    return googleFitValue;
                case "ft":
                case "foot":
                case "feet":
                    return UnitConverter.feetToMeters(googleFitValue);
                case "mi":
                case "mile":
                case "miles":
                // An unrecognised or missing unit is treated as miles and converted to meters.
                default:
                    return UnitConverter.milesToMeters(googleFitValue);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent() {
            return "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_running;
        }
    },
    DISTANCE_CYCLING(32020, R.string.wp_trackmyhealth_link_row_name_distance_cycling),
    /**
     * The request content is empty, so isGoogleFitRow returns false and getGoogleFitRestRequestUrl
     * returns an empty URL, even though a value type and an image are given.
     */
    BASAL_ENERGY_BURNED(32021, R.string.wp_trackmyhealth_link_row_name_resting_calories) {
        @Override
        public String getGoogleFitRestRequestContent() {
            return "";
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType() {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public int getImageResourceId() {
            return R.drawable.wp_gft_metric_flame;
        }
    },
    ACTIVE_ENERGY_BURNED(32022, R.string.wp_trackmyhealth_link_row_name_active_calories),
    FLOORS_CLIMBED(32023, R.string.wp_trackmyhealth_link_row_name_flights_climbed),
    NUMBER_OF_TIMES_FALLEN(32024, R.string.wp_trackmyhealth_link_row_name_number_of_times_fallen),
    DIETARY_FAT_TOTAL(32026, R.string.wp_trackmyhealth_link_row_name_dietary_total_fat),
    DIETARY_FAT_POLYUNSATURATED(32027, R.string.wp_trackmyhealth_link_row_name_dietary_polyunsaturated_fat),
    DIETARY_FAT_MONOUNSATURATED(32028, R.string.wp_trackmyhealth_link_row_name_dietary_monounsaturated_fat),
    DIETARY_FAT_SATURATED(32029, R.string.wp_trackmyhealth_link_row_name_dietary_saturated_fat),
    DIETARY_CHOLESTEROL(32030, R.string.wp_trackmyhealth_link_row_name_dietary_cholesterol),
    DIETARY_SODIUM(32031, R.string.wp_trackmyhealth_link_row_name_dietary_sodium),
    DIETARY_CARBOHYDRATES(32032, R.string.wp_trackmyhealth_link_row_name_dietary_carbohydrates),
    DIETARY_FIBER(32033, R.string.wp_trackmyhealth_link_row_name_dietary_fiber),
    DIETARY_SUGAR(32034, R.string.wp_trackmyhealth_link_row_name_dietary_sugar),
    DIETARY_ENERGY_CONSUMED(32035, R.string.wp_trackmyhealth_link_row_name_dietary_calories),
    DIETARY_PROTEIN(32036, R.string.wp_trackmyhealth_link_row_name_dietary_protein),
    DIETARY_VITAMIN_A(32037, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_a),
    DIETARY_THIAMIN(32038, R.string.wp_trackmyhealth_link_row_name_dietary_thiamin),
    DIETARY_RIBOFLAVIN(32039, R.string.wp_trackmyhealth_link_row_name_dietary_riboflavin),
    DIETARY_NIACIN(32040, R.string.wp_trackmyhealth_link_row_name_dietary_niacin),
    DIETARY_PANTOTHENIC_ACID(32041, R.string.wp_trackmyhealth_link_row_name_dietary_pantothenic_acid),
    DIETARY_VITAMIN_B6(32042, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b6),
    DIETARY_BIOTIN(32043, R.string.wp_trackmyhealth_link_row_name_dietary_biotin),
    DIETARY_FOLIC_ACID(32044, R.string.wp_trackmyhealth_link_row_name_dietary_folic_acid),
    DIETARY_VITAMIN_B12(32045, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b12),
    DIETARY_VITAMIN_C(32046, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_c),
    DIETARY_VITAMIN_D(32047, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_d),
    DIETARY_VITAMIN_E(32048, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_e),
    DIETARY_VITAMIN_K(32049, R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_k),
    DIETARY_CALCIUM(32050, R.string.wp_trackmyhealth_link_row_name_dietary_calcium),
    DIETARY_IRON(32051, R.string.wp_trackmyhealth_link_row_name_dietary_iron),
    DIETARY_PHOSPHORUS(32052, R.string.wp_trackmyhealth_link_row_name_dietary_phosphorus),
    DIETARY_IODINE(32053, R.string.wp_trackmyhealth_link_row_name_dietary_iodine),
    DIETARY_MAGNESIUM(32054, R.string.wp_trackmyhealth_link_row_name_dietary_magnesium),
    DIETARY_ZINC(32055, R.string.wp_trackmyhealth_link_row_name_dietary_zinc),
    DIETARY_SELENIUM(32056, R.string.wp_trackmyhealth_link_row_name_dietary_selenium),
    DIETARY_COPPER(32057, R.string.wp_trackmyhealth_link_row_name_dietary_copper),
    DIETARY_MANGANESE(32058, R.string.wp_trackmyhealth_link_row_name_dietary_manganese),
    DIETARY_CHROMIUM(32059, R.string.wp_trackmyhealth_link_row_name_dietary_chromium),
    DIETARY_MOLYBDENUM(32060, R.string.wp_trackmyhealth_link_row_name_dietary_molybdenum),
    DIETARY_CHLORIDE(32061, R.string.wp_trackmyhealth_link_row_name_dietary_chloride),
    DIETARY_POTASSIUM(32062, R.string.wp_trackmyhealth_link_row_name_dietary_potassium),
    DIETARY_CAFFEINE(32063, R.string.wp_trackmyhealth_link_row_name_dietary_caffeine),
    INSULIN_DELIVERY_BASAL(32064, R.string.wp_trackmyhealth_basal_insulin_delivery),
    INSULIN_DELIVERY_BOLUS(32065, R.string.wp_trackmyhealth_bolus_insulin_delivery),
    WAIST_CIRCUMFERENCE(32066, R.string.wp_trackmyhealth_link_row_name_waist_circumference),
    RESTING_HEART_RATE(32067, R.string.wp_trackmyhealth_link_row_name_resting_heart_rate),
    HEART_RATE_VARIABILITY(32068, R.string.wp_trackmyhealth_link_row_name_heart_rate_variability),
    VO2_MAX(32069, R.string.wp_trackmyhealth_link_row_name_vo2_max),
    PUSH_COUNT(32070, R.string.wp_trackmyhealth_link_row_name_pushes),
    DISTANCE_WHEELCHAIR(32071, R.string.wp_trackmyhealth_link_row_name_wheelchair_distance),
    SWIMMING_STROKE_COUNT(32072, R.string.wp_trackmyhealth_link_row_name_swimming_strokes),
    DISTANCE_SWIMMING(32073, R.string.wp_trackmyhealth_link_row_name_swimming_distance),
    DISTANCE_DOWNHILL_SNOW_SPORTS(32074, R.string.wp_trackmyhealth_link_row_name_downhill_snow_sports_distance),
    BASAL_BODY_TEMPERATURE(32075, R.string.wp_trackmyhealth_link_row_name_basal_body_temperature),
    UV_EXPOSURE(32076, R.string.wp_trackmyhealth_link_row_name_uv_index),
    HEADPHONE_AUDIO_EXPOSURE(32077, R.string.wp_trackmyhealth_link_row_name_headphone_audio_levels),
    ENVIRONMENTAL_AUDIO_EXPOSURE(32078, R.string.wp_trackmyhealth_link_row_name_environmental_sound_levels),
    DIETARY_WATER(32079, R.string.wp_trackmyhealth_link_row_name_water),
    MINDFUL_SESSION(32080, R.string.wp_trackmyhealth_link_row_name_mindful_minutes),
    TOOTHBRUSHING_EVENT(32087, R.string.wp_trackmyhealth_link_row_name_toothbrushing),
    EXERCISE_TIME(32088, R.string.wp_trackmyhealth_link_row_name_exercise_minutes),
    STAND_TIME(32089, R.string.wp_trackmyhealth_link_row_name_stand_minutes),
    WALKING_HEART_RATE_AVERAGE(32091, R.string.wp_trackmyhealth_link_row_name_walking_heart_rate_average),
    IRREGULAR_HEART_RHYTHM_EVENT(32092, R.string.wp_trackmyhealth_link_row_name_irregular_heart_rhythm_event),
    LOW_HEART_RATE_EVENT(32093, R.string.wp_trackmyhealth_link_row_name_low_heart_rate_event),
    HIGH_HEART_RATE_EVENT(32094, R.string.wp_trackmyhealth_link_row_name_high_heart_rate_event),
    WALKING_ASYMMETRY_PERCENTAGE(32095, R.string.wp_trackmyhealth_link_row_name_walking_asymmetry),
    WALKING_DOUBLE_SUPPORT_PERCENTAGE(32096, R.string.wp_trackmyhealth_link_row_name_double_support_time),
    WALKING_STEP_LENGTH(32097, R.string.wp_trackmyhealth_link_row_name_walking_step_length),
    WALKING_SPEED(32098, R.string.wp_trackmyhealth_link_row_name_walking_speed),
    WALKING_STEADINESS(32099, R.string.wp_trackmyhealth_link_row_name_walking_steadiness),
    STAIR_ASCENT_SPEED(32101, R.string.wp_trackmyhealth_link_row_name_stair_ascent_speed),
    STAIR_DESCENT_SPEED(32102, R.string.wp_trackmyhealth_link_row_name_stair_descent_speed),
    SIX_MINUTE_WALK_TEST(32103, R.string.wp_trackmyhealth_link_row_name_six_minute_walk),
    /**
     * Returned by toDataType for any value that matches no constant. Its name resource is 0, so
     * getName must not be called on it.
     */
    UNKNOWN(-1, 0);

    /**
     * The value is the key toDataType matches on, so each constant's value must be unique; with a
     * duplicate, the constant declared first would always win.
     */
    private int _value;

    private int _nameResource;

    FlowsheetDataType(int value, int nameResource) {
        this._value = value;
        this._nameResource = nameResource;
    }

    /**
     * Returns the appropriate {@link FlowsheetDataType} from the provided value.
     *
     * @param value The unique value associated with a flowsheet data type.
     * @return The corresponding {@link FlowsheetDataType} with the given value.
     */
    public static FlowsheetDataType toDataType(int value) {
        // This is a linear scan over all constants on every call. Declaration order, not numeric
        // order, decides which constant matches.
        for (FlowsheetDataType dataType: FlowsheetDataType.values()) {
            if (dataType.getValue() == value) {
                return dataType;
            }
        }

        return UNKNOWN;
    }

    /**
     * Gives the data type name.
     * @return The name of the data type.
     */
    public String getName(Context context) {
        // The resource is resolved on each call, so the returned name follows the Context's
        // current locale.
        return context.getString(_nameResource);
    }

    /**
     * Gives the value associated with the data type.
     * @return The value associated with the data type.
     */
    public int getValue() {
        return _value;
    }

    /**
     * If this data type has an associated Google Fit data source, gives the request content as expected in the REST API call.
     *
     * @return The request content as expected in the Google Fit REST API call, or an empty string if no data source is relevant.
     */
    public String getGoogleFitRestRequestContent() {
        // By default a constant has no Google Fit source. Constants that have one override this
        // method, and isGoogleFitRow and getGoogleFitRestRequestUrl both depend on it.
        return "";
    }

    /**
     * Gives the constructed Google Fit REST API request URL for this data type.
     *
     * @param startDate The Date (and time) to start reading data for.
     * @param endDate The Date (and time) to stop reading data for.
     * @param pageToken A token that may have been returned in a previous call that contained more data than could be returned in one response.
     * @return The correctly formatted URL as a String that should be used to make a GET request to the Google Fit REST API.
     */
    public String getGoogleFitRestRequestUrl(Date startDate, Date endDate, String pageToken) {
        //Derive the Google Fit REST API request URL string for the flowsheet row/data type.
        String googleFitRequestUrl;
        String googleFitDataTypeContent = getGoogleFitRestRequestContent();
        // An empty URL tells the caller there is nothing to request; callers should check for it
        // rather than sending a request.
        if (StringUtils.isNullOrEmpty(googleFitDataTypeContent)) {
            //return an empty URL if there's no applicable request content.
            return "";
        } else if (StringUtils.isNullOrEmpty(pageToken)) {
            //construct a standard dataset request when no page token is given
            googleFitRequestUrl = "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + googleFitDataTypeContent + "/datasets/" + startDate.getTime() + "000000-" + endDate.getTime() + "000000";
        } else {
            //construct a paged dataPointChanges request using the given page token
            googleFitRequestUrl = "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + googleFitDataTypeContent + "/dataPointChanges?pageToken=" + Uri.encode(pageToken);
        }
        return googleFitRequestUrl;
    }

    /**
     * If this data type has an associated Google Fit data source, gives the value type that should be used when reading the value.
     *
     * @return The value type that should be used when reading the value, if this data type has an associated Google Fit data source, null otherwise.
     */
    public GoogleFitValueType getGoogleFitValueType() {
        // Null means the row has no Google Fit source; constants that override
        // getGoogleFitRestRequestContent also override this method.
        return null;
    }

    /**
     * Gives the sign (positive only, negative only, or positive and negative) for the value.
     *
     * @return The sign of the value
     */
    public FlowsheetDataSign getSign() {
        // Every constant returns POSITIVE_ONLY, since none of them overrides this method.
        return FlowsheetDataSign.POSITIVE_ONLY;
    }

    /**
     * Gives the desired image resource ID for this data type, or 0 if no image has been provided.
     *
     * @return The image resource for this data type, or 0 if no image has been provided.
     */
    public int getImageResourceId() { return 0; }

    /**
     * Determines whether this data type has an associated Google Fit data source.
     * @return `true` if there is Google Fit request content for this row, `false` otherwise.
     */
    public boolean isGoogleFitRow() {
        // A row is a Google Fit row only when it has non-empty request content, so the value type
        // or image alone do not make it one.
        return !StringUtils.isNullOrEmpty(getGoogleFitRestRequestContent());
    }

    /**
     * Converts the given Google Fit {@code value} and {@code units} to a value that can be correctly cached.
     *
     * @param value the value retrieved from Google Fit
     * @param units the units pertaining to the value retrieved from google fit
     * @return the value converted to a new value that can be cached
     */
    public double googleFitToCache(double value, String units) {
        // By default the value is passed through unchanged and the unit is ignored; only constants
        // that override this method convert units.
        return value;
    }
}
