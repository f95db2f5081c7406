/*
 * Builds organization popup dialogs from a list of linked organizations and a linked account id;
 * the flagged variant also says whether an org select option shows.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.List;

public interface IH2GOrgPopupComponentAPI extends IComponentAPI {
    DialogFragment createOrgPopup(List<IPEOrganization> linkedOrganization, String linkedAccountId);

    DialogFragment createOrgPopupWithFlag(List<IPEOrganization> linkedOrganization, String linkedAccountId, boolean showOrgSelectOption);
}
