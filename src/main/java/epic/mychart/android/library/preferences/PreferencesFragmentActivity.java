package epic.mychart.android.library.preferences;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.StatusBarUtil;

/**
 * FragmentActivity that hosts the preferences toolbar. This Fragment
 * contains the PreferenceFragmentCompat.
 */
public class PreferencesFragmentActivity extends AppCompatActivity {
    /**
     * Performs the creation of the preferences activity,
     * including the toolbar setup.
     * @param savedInstanceState The saved instance data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if we need to set the locale
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            // The locale is applied here only before sign-in; once authenticated it is not
            // reapplied in this activity.
            LocaleUtil.applyLocale(this);
        }

        // Fall back to the default theme so the bar, title and status bar colors below never read
        // from a null theme.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            theme = DefaultTheme.getInstance();
        }

        // Apply the theme colors to the action bar
        ActionBar actionBar = getSupportActionBar();
        // The support action bar can be null when the window theme has no action bar; only the bar
        // background is skipped then, the title and status bar are still tinted.
        if (actionBar != null) {
            int barColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(barColor));
        }
        int textColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR);
        SpannableString title = new SpannableString(getTitle());
        // The span covers the whole title, from 0 to its length, so every character takes the
        // branded bar text color.
        title.setSpan(new ForegroundColorSpan(textColor), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(title);
        int tint = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        StatusBarUtil.setStatusBarColor(this, tint);

        // Add fragment to view
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
