package epic.mychart.android.library.billing;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * The manager of the billing accounts web page.
 */
public class BillingFragmentManager extends MyChartWebViewFragmentManager {
}
