package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

/**
 * How a user may receive the two-factor code: the allowed destinations (e.g. "email,sms"), whether
 * the device may be trusted, and the masked e-mail address and phone number. The server's two-factor
 * information (JSON) has the same fields.
 */
public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation {
    /**
     * Gson fills these final fields directly from the JSON keys named here, without calling the
     * constructor.
     */
    @SerializedName("AllowedDestinations") private final String[] allowedDestinations;
    @SerializedName("AllowTrustedDevice") private final boolean allowTrustedDevice;
    @SerializedName("MaskedEmail") private final String maskedEmail;
    @SerializedName("MaskedPhone") private final String maskedPhone;

    public TwoFactorInformation(String[] allowedDestinations, boolean allowTrustedDevice, String maskedEmail, String maskedPhone) {
        this.allowedDestinations = allowedDestinations;
        this.allowTrustedDevice = allowTrustedDevice;
        this.maskedEmail = maskedEmail;
        this.maskedPhone = maskedPhone;
    }

    /**
     * Returns the array itself, not a copy, so a caller's change to it shows here.
     */
    public String[] getAllowedDestinations() { return allowedDestinations; }
    public String getMaskedEmail() { return maskedEmail; }
    public String getMaskedPhone() { return maskedPhone; }

    /** The login's own information offers no opt-in: the user is already enrolled. */
    @Override
    public boolean allowOptIn() { return false; }

    /**
     * Always true, the counterpart of allowOptIn returning false: enrollment is already done.
     */
    @Override
    public boolean isOptedIn() { return true; }
}
