package epic.mychart.android.library.googlefit;

import com.google.gson.annotations.SerializedName;

/**
 * A Google access token with the time it expires (milliseconds since 1970) and, from the first
 * exchange of the sign-in's auth code, the refresh token that gets new ones.
 */
public class AccessToken {
    /**
     * The JSON names are fixed by the annotations; the fields can be renamed without changing
     * them.
     */
    @SerializedName("AccessToken") private String accessToken;
    @SerializedName("RefreshToken") private String refreshToken;
    /**
     * This is an absolute time, not a duration. GoogleFitClient sets it to now + expires_in ×
     * 1000.
     */
    @SerializedName("Expiration") private long expiration;

    public AccessToken(String accessToken, String refreshToken, long expiration) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiration = expiration;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiration() {
        return expiration;
    }
}
