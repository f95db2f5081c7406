package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Manages linked community accounts and the community update flows.
 */
public interface IH2GManageMyAccountComponentAPI extends IComponentAPI {

    /**
     *
     * @return check the Manage account functionality is enabled for the current user
     */
    boolean isAccountSettingEnabled();

    /**
     *
     * @param patient Current Patient context
     * @param c       current activity context
     * @param ccu     Specific community Update Feature Identifier
     * @return Intent for the community update flow
     */
    Intent createUpdateIntent(PatientContext patient, Context c, CommunityUpdateContext ccu);

    /**
     *
     * @return determine the linked account is available or not
     */
    boolean hasLinkedAccounts();
    /**
     * Setter method to update member variable
     */
    void setLinkedAccountId(String id);
    /**
     * Opens the ManageMyAccount Fragment
     */
    void openManageAccount(Context context);

    /**
     * Community Feature Identifiers.
     */
    enum CommunityUpdateContext {
        /**
         * Each update context maps to the deep link feature it opens; getValue() returns that
         * identifier.
         */
        ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES),
        HEALTHISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES),
        APPOINTMENTS(DeepLinkFeatureIdentifier.APPOINTMENTS),
        TESTRESULT(DeepLinkFeatureIdentifier.TEST_RESULTS),
        MEDICATION(DeepLinkFeatureIdentifier.MEDICATIONS),
        MANAGEMYACCOUNT(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED);

        /**
         * The field is set only in the constructor.
         */
        private DeepLinkFeatureIdentifier communityUpdateContextURL;
        CommunityUpdateContext(DeepLinkFeatureIdentifier updateFeature) { communityUpdateContextURL = updateFeature; }
        public DeepLinkFeatureIdentifier getValue() { return communityUpdateContextURL; }
    }
}
