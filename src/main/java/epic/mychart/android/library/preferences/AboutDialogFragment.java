package epic.mychart.android.library.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DefaultTheme;

import java.util.Calendar;

/**
 * Dialog shown for the about preference, with the app version, the current year and an optional
 * privacy policy button.
 */
public class AboutDialogFragment extends PreferenceDialogFragmentCompat {
    public static AboutDialogFragment newInstance(Fragment fragment) {
        Bundle args = new Bundle();
        AboutDialogFragment dialogFragment = new AboutDialogFragment();
        // The key argument ties this dialog to the about preference, as
        // PreferenceDialogFragmentCompat looks up its preference by this key.
        args.putString("key", fragment.getString(R.string.wp_key_preferences_about));
        dialogFragment.setArguments(args);
        // The target fragment is the settings fragment that opened the dialog; request code 0 is
        // unused here.
        dialogFragment.setTargetFragment(fragment, 0);
        return dialogFragment;
    }

    /**
     * Opens the privacy policy page.
     */
    private void openPrivacyPolicy(IApplicationComponentAPI componentAPI, DialogInterface dialog, int which) {
        // The fragment may already be detached when the button is pressed; without a context no
        // URL can be built or opened.
        if (getContext() == null) {
            return;
        }
        String privacyPolicyUrl = componentAPI.getPrivacyPolicyUrl();
        String url = WebUtil.buildUrl(getContext(), privacyPolicyUrl);
        WebUtil.openUrl(getContext(), url, DefaultTheme.getInstance());
    }

    /**
     * Creates an about message when the corresponding info screen is selected.
     * @param savedInstanceState Data from a saved instance
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        try {
            // The message takes two values: the installed version name and the current calendar
            // year as a string.
            alert.setMessage(getString(R.string.wp_menuabout_text,
                    getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName,
                    String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        // If the package lookup fails the message is left unset and the dialog still shows with
        // its title and OK button.
        alert.setTitle(R.string.wp_menu_about);
        alert.setPositiveButton(R.string.wp_generic_ok, this);

        //get the privacy policy button
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The privacy policy button is added only when the application component exists and
        // reports a non-empty privacy policy URL.
        if(componentAPI != null && !StringUtils.isNullOrEmpty(componentAPI.getPrivacyPolicyUrl())) {
            alert.setNeutralButton(R.string.wp_privacy_policy_button_title, (dialog, which) -> openPrivacyPolicy(componentAPI, dialog, which));
        }

        return alert.create();
    }

    /**
     * Closes the dialog.
     * @param dialog Dialog that is clicked.
     * @param which Button that is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Nothing to save when the dialog closes; the about dialog holds no value.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        // do nothing
    }
}
