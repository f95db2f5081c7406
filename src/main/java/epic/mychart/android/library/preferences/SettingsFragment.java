/*
 * Builds the settings screen from an XML preference resource and wires change listeners that keep
 * the screenshot, custom server, phone book, locale and WebView cache settings in step with
 * MyChartManager, AppPreferences, LocaleUtil and WebViewDeepCache. onCreatePreferences must
 * inflate the resource first, because every later lookup finds preferences by key in that inflated
 * tree. Preferences opened as dialogs are routed through onDisplayPreferenceDialog, which shows
 * the about or tool tip dialog, or clears part of the WebView cache and shows a toast. Listeners
 * return true to let the preference save the new value, or false to reject it.
 */
package epic.mychart.android.library.preferences;

import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipSelectorFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.LocaleUtil;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Initializes the custom preferences view.
     * @param savedInstanceState Old data the app persisted
     * @param root The key of the preference screen to use as the root
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String root) {
        // Must run before any findPreference call, which otherwise has nothing to search.
        addPreferencesFromResource(R.xml.wp_preferences);

        try {
            // An exception anywhere in this block skips the rest of its setup, such as the custom
            // server or phone book listeners, but the locale, testing section and cache setup
            // below still run.
            final MyChartManager myChartManager = MyChartManager.getMyChartManager();
            SwitchPreference screenshotEnabled = findPreference(getString(R.string.wp_key_preferences_screenshots));
            // The checked state comes from the manager rather than from the stored preference
            // value, so the switch shows the manager's current setting.
            screenshotEnabled.setChecked(myChartManager.isScreenshotEnabledInternal());
            screenshotEnabled.setOnPreferenceChangeListener((preference, newValue) -> toggleScreenshotEnabled(myChartManager, preference, newValue));

            SwitchPreference customServerSwitch = findPreference(MyChartManager.sPrefKeyCustomServerSwitch);
            customServerSwitch.setChecked(myChartManager.isCustomServerEnabled());
            customServerSwitch.setOnPreferenceChangeListener((preference, newValue) -> toggleCustomServer(myChartManager, preference, newValue));
            EditTextPreference editTextPreference = findPreference(MyChartManager.sPrefKeyCustomServerUrl);
            editTextPreference.setOnPreferenceChangeListener((preference, newValue) -> onCustomServerUrlChanged(myChartManager, preference, newValue));

            ListPreference phoneBookPreference = findPreference(getString(R.string.wp_key_preferences_custom_phone_book));
            // The phone book list is optional in the resource, so it is wired only when present.
            if(phoneBookPreference != null) {
                phoneBookPreference.setOnPreferenceChangeListener((preference, newValue) -> onPhoneBookPreferenceChanged(myChartManager, preference, newValue));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        EditTextPreference customLocalePreference = findPreference(getString(R.string.wp_key_preferences_custom_locale));
        if (customLocalePreference != null) {
            customLocalePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A null new value leaves localeId null, and the null is passed on to
                    // PELocale.fromString.
                    String localeId = null;
                    if(newValue != null) {
                        localeId = newValue.toString();
                    }

                    //Map the zz-epic pseudo locale to Mongolian
                    if(!StringUtils.isNullOrWhiteSpace(localeId)
                            && localeId.equalsIgnoreCase("zz-epic")) {
                        localeId = "mn-MN";
                    }

                    PELocale locale = PELocale.fromString(localeId);
                    LocaleUtil.setCustomLocale(locale);
                    // Stores the custom locale first, then applies it to the current context so
                    // the change takes effect now.
                    LocaleUtil.applyLocale(getContext());

                    return true;
                }
            });
        }

        if (MyChartManager.isSelfSubmittedApp()) {
            // Hide the testing section for self-submitted apps
            PreferenceCategory testingCategory = findPreference(getString(R.string.wp_key_preferences_testing_header));
            if (testingCategory != null) {
                testingCategory.setVisible(false);
            }
        }

        SwitchPreference webViewCacheEnabledToggle = findPreference(MyChartManager.sPrefKeyEnableWebViewCacheKey);
        if(webViewCacheEnabledToggle != null){
            // When nothing has been stored under the key, the cache counts as enabled.
            webViewCacheEnabledToggle.setChecked(AppPreferences.getBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, true));
            webViewCacheEnabledToggle.setOnPreferenceChangeListener((preference, newValue) -> toggleWebViewCache(preference, newValue));
        }
    }

    /**
     * Specific action to take when a non-standard preference dialog is triggered
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Each branch compares the clicked key with a string resource; keys that match none fall
        // through to the default dialog handling.
        if (preference.getKey().equals(getString(R.string.wp_key_preferences_about))) {
            AboutDialogFragment alert = AboutDialogFragment.newInstance(this);
            // Shown with the parent fragment manager; newInstance sets this fragment as the
            // dialog's target.
            alert.show(getFragmentManager(), ".preferences.WPPreferenceFragment.AboutFragment");
        }
        else if (preference.getKey().equals(getString(R.string.wp_key_preferences_tool_tip))) {
            ToolTipSelectorFragment fragment = ToolTipSelectorFragment.newInstance();
            fragment.show(getFragmentManager(),"tool tips");
        } else if(preference.getKey().equals(getString(R.string.wp_key_preferences_clear_webview_cache))) {
            WebViewDeepCache.clearAll();
            Toast toast = ToastUtil.makeText(getContext(), "Cleared WebView Cache", Toast.LENGTH_SHORT);
            toast.show();
        } else if(preference.getKey().equals(getString(R.string.wp_key_preferences_clear_ram_webview_cache))) {
            WebViewDeepCache.clearMemoryCache();
            Toast toast = ToastUtil.makeText(getContext(), "Cleared Ram WebView Cache", Toast.LENGTH_SHORT);
            toast.show();
        } else if(preference.getKey().equals(getString(R.string.wp_key_preferences_clear_disc_webview_cache))) {
            WebViewDeepCache.clearDiskFiles();
            Toast toast = ToastUtil.makeText(getContext(), "Cleared Disc WebView Cache", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Ignores newValue and flips the stored flag instead, so it relies on the stored value
     * matching the switch. Example: stored true becomes false, is written back, and
     * WebViewDeepCache.setEnabled(false) is called.
     */
    private static boolean toggleWebViewCache(Preference preference, Object newValue) {
        boolean isWebCacheEnabled = AppPreferences.getBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, true);
        isWebCacheEnabled = !isWebCacheEnabled;
        AppPreferences.putBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, isWebCacheEnabled);
        WebViewDeepCache.setEnabled(isWebCacheEnabled);
        return true;
    }

    /**
     * Toggles whether screenshots are enabled.
     */
    private boolean toggleScreenshotEnabled(MyChartManager manager, Preference preference, Object newValue) {
        // With no hosting activity the change is rejected, so the switch keeps its old state.
        if (getActivity() == null) {
            return false;
        }
        // Like the cache toggle, this flips the manager's current value rather than reading
        // newValue.
        boolean screenshotEnabled = manager.isScreenshotEnabledInternal();
        screenshotEnabled = !screenshotEnabled;
        manager.setScreenshotEnabledInternal(getActivity(), screenshotEnabled);
        return true;
    }

    /**
     * Flips the manager's custom server flag and saves it with the current context; newValue is
     * not read.
     */
    private boolean toggleCustomServer(MyChartManager manager, Preference preference, Object newValue) {
        boolean isCustomServerEnabled = manager.isCustomServerEnabled();
        isCustomServerEnabled = !isCustomServerEnabled;
        manager.setCustomServerEnabled(getContext(), isCustomServerEnabled);
        return true;
    }

    /**
     * Compares the server types of the old and new URL to choose a broadcast. Example: an old
     * phone book URL replaced by a web server URL gives different types, one of them phone book,
     * so a phone book change is broadcast; if neither type is phone book, the status broadcast
     * says whether the new type is web server.
     */
    private boolean onCustomServerUrlChanged(MyChartManager manager, Preference preference, Object newValue) {
        if (newValue instanceof String && preference instanceof EditTextPreference) {
            boolean isCustomServerEnabled = manager.isCustomServerEnabled();
            // While the custom server is off, the new URL is accepted and saved but nothing is
            // broadcast.
            if (!isCustomServerEnabled) {
                return true;
            }

            // Retrieve current custom url
            String currentUrl = ((String)newValue);
            EditTextPreference customServerTextPreference = (EditTextPreference)preference;
            // The change listener runs before the preference saves the new value, so getText still
            // returns the previous URL here.
            String previousUrl = customServerTextPreference.getText();

            // An unchanged URL, ignoring case, is accepted with no broadcast.
            if (currentUrl.equalsIgnoreCase(previousUrl)) {
                return true;
            }

            // Retrieve server type
            WebServer.CustomServerType previousCustomServerType = WebServer.getCustomServerTypeFromUrl(previousUrl);
            WebServer.CustomServerType customServerType = WebServer.getCustomServerTypeFromUrl(currentUrl);

            // If the types match, only a phonebook change is broadcast
            if (previousCustomServerType == customServerType) {
                // Same phone book type still means a different phone book URL, so listeners are
                // told; any other matching type sends nothing.
                if (previousCustomServerType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                    manager.broadcastInternalPhonebookChanged(getContext());
                }

                return true;
            }

            if (previousCustomServerType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK
                    || customServerType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                manager.broadcastInternalPhonebookChanged(getContext());
            }
            else {
                // The boolean is true only when the new URL maps to the web server type.
                manager.broadcastCustomServerStatusChanged(getContext(), customServerType == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER);
            }

            return true;
        }

        // A value that is not a String, or a preference that is not a text preference, is rejected
        // and not saved.
        return false;
    }

    /**
     * Called when a change occurs in the preference for the phone book in use, to broadcast the change to the
     * rest of the application.
     */
    private boolean onPhoneBookPreferenceChanged(MyChartManager manager, Preference preference, Object newValue) {
        // Broadcasts for any new selection, including one equal to the current value, and always
        // accepts it.
        manager.broadcastInternalPhonebookChanged(getContext());
        return true;
    }
}
