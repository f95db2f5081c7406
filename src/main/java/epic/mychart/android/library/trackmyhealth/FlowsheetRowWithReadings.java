package epic.mychart.android.library.trackmyhealth;

/**
 * A flowsheet row with the readings entered for it.
 */
public class FlowsheetRowWithReadings {
}
