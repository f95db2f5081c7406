package epic.mychart.android.library.api.enums;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.appointments.AppointmentDeepLinkUtil;
import epic.mychart.android.library.general.DeepLinkLauncher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A MyChart screen a host app can open, named by its deep link.
 */
public abstract class WPAPIActivityIdentifier {
    /**
     * The full link, scheme included, that makeIntentForActivity hands to the deep-link component.
     */
    public abstract String deepLinkUrl();

    /** An on-demand video visit; with no CSN, the start of a new one. */
    public static class OnDemandVideoVisit extends WPAPIActivityIdentifier {
        private final String csn;

        public OnDemandVideoVisit(String csn) {
            this.csn = csn;
        }

        @Override
        public String deepLinkUrl() {
            // A LinkedHashMap keeps the parameters in the order they were added.
            Map<String, String> params = new LinkedHashMap<>();
            // With no CSN the key is left out entirely, which opens a new visit instead of an
            // existing one.
            if (csn != null) {
                params.put("csn", csn);
            }
            return DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH, params);
        }
    }

    /** eCheck-In for an appointment (its contact serial number, maybe encrypted), from the app's own check-in. */
    public static class EcheckIn extends WPAPIActivityIdentifier {
        private final String csn;
        private final boolean isCsnEncrypted;

        public EcheckIn(String csn, boolean isCsnEncrypted) {
            this.csn = csn;
            this.isCsnEncrypted = isCsnEncrypted;
        }

        @Override
        public String deepLinkUrl() {
            // Always native check-in, never external, and with no organization, so orgId stays out
            // of the link.
            return DeepLinkLauncher.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN,
                    AppointmentDeepLinkUtil.createECheckInParameters(csn, isCsnEncrypted, null, true, false));
        }
    }
}
