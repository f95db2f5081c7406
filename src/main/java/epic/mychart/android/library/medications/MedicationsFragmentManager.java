package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * The manager of the medications web page.
 */
public class MedicationsFragmentManager extends MyChartWebViewFragmentManager {
}
