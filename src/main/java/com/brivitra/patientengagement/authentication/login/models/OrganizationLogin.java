/*
 * Wraps one phonebook entry for the login screen. The entry and its LoginTheme are fixed at
 * construction, and the last attempt type is the only mutable state. Name and id come straight
 * from the entry, and the username and password labels fall back to the app's own strings when the
 * entry's label is blank.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * An organization as the login screen uses it: its phonebook entry, the theme its login screen is
 * drawn in, and the kind of login last tried with it.
 */
public class OrganizationLogin {
    public enum LoginAttemptType { UsernamePassword, Biometric, Passcode, Token, OAuthToken }

    private final IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
    private final LoginTheme loginTheme;
    /**
     * Null until setLastAttemptType is first called.
     */
    private LoginAttemptType lastAttemptType;

    public OrganizationLogin(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        this.phonebookEntry = phonebookEntry;
        // An entry that is also an IPETheme has all its branded colours copied into the LoginTheme
        // now; otherwise the empty LoginTheme falls back to the default theme for every colour.
        loginTheme = phonebookEntry instanceof IPETheme ? new LoginTheme(context, (IPETheme) phonebookEntry) : new LoginTheme();
    }

    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() { return phonebookEntry; }
    public LoginTheme getLoginTheme() { return loginTheme; }
    public LoginAttemptType getLastAttemptType() { return lastAttemptType; }
    public void setLastAttemptType(LoginAttemptType lastAttemptType) { this.lastAttemptType = lastAttemptType; }
    public String getOrgName() { return phonebookEntry.getOrganizationName(); }
    public String getOrgId() { return phonebookEntry.getOrgId(); }

    /** What the organization calls the user name, e.g. "MyChart Username". */
    public String getUsernameText(Context context) {
        String label = phonebookEntry.getLoginIdLabel();
        // A null, empty or whitespace-only label such as "  " gives wp_login_username instead.
        return StringUtils.isNullOrWhiteSpace(label) ? context.getString(R.string.wp_login_username) : label;
    }

    public String getPasswordText(Context context) {
        String label = phonebookEntry.getLoginPasswordLabel();
        return StringUtils.isNullOrWhiteSpace(label) ? context.getString(R.string.wp_login_password) : label;
    }
}
