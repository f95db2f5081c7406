package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

/**
 * How a user may receive the two-factor code: the allowed destinations (e.g. "email,sms"), whether
 * the device may be trusted, and the masked e-mail address and phone number.
 */
public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation {
    private final String[] allowedDestinations;
    private final boolean allowTrustedDevice;
    private final String maskedEmail;
    private final String maskedPhone;

    public TwoFactorInformation(String[] allowedDestinations, boolean allowTrustedDevice, String maskedEmail, String maskedPhone) {
        this.allowedDestinations = allowedDestinations;
        this.allowTrustedDevice = allowTrustedDevice;
        this.maskedEmail = maskedEmail;
        this.maskedPhone = maskedPhone;
    }

    /** The login's own information offers no opt-in: the user is already enrolled. */
    @Override
    public boolean allowOptIn() { return false; }

    @Override
    public boolean isOptedIn() { return true; }
}
