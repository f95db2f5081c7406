package epic.mychart.android.library.utilities;

/**
 * Conversions of readings to the units they are kept in (meters, kilograms, degrees Celsius, mmol/L).
 */
public final class UnitConverter {
    /** Molar mass of glucose (g/mol): mg/dL divided by 18.016 gives mmol/L. */
    private static final double GLUCOSE_MG_PER_DL_PER_MMOL_PER_L = 18.016;

    private UnitConverter() {}

    public static double centimetersToMeters(double centimeters) {
        return centimeters / 100;
    }

    public static double feetToMeters(double feet) {
        return feet * 0.3048;
    }

    public static double inchesToMeters(double inches) {
        return inches * 0.0254;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // 32 is taken off before scaling. For example, 98.6 °F gives 37.0 °C.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double poundsToKilograms(double pounds) {
        // The exact international pound. For example, 150 lb gives 68.04 kg.
        return pounds * 0.45359237;
    }

    public static double mgPerDeciliterToMmolPerLiter(double mgPerDeciliter) {
        // For example, 100 mg/dL gives 5.55 mmol/L.
        return mgPerDeciliter / GLUCOSE_MG_PER_DL_PER_MMOL_PER_L;
    }

    public static double kilometersToMeters(double kilometers) {
        return kilometers * 1000;
    }

    public static double milesToMeters(double miles) {
        // The exact international mile.
        return miles * 1609.344;
    }
}
