package device;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import server.GoogleFitServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google's sign-in step (Play services' account chooser and consent screen), which Robolectric lacks:
 * it answers the sign-in an activity started for result (GoogleSignInClient.getSignInIntent()) with the installed
 * Google account and a server auth code that the Google replacement (GoogleFitServer) issues for it, in the extras
 * that GoogleSignIn.getSignedInAccountFromIntent reads, and keeps the account as the last signed-in one, as the sign-in
 * step does. Tests and the start command call {@link #install}; {@link #answer} plays the user's choice of the account.
 */
public final class GoogleSignInStandIn {
    private static GoogleFitServer google;
    private static String email;

    private GoogleSignInStandIn() {}

    public static void install(GoogleFitServer server, String accountEmail) {
        google = server;
        email = accountEmail;
    }

    /** Answers the activity's pending Google sign-in; false when it waits for none. */
    public static boolean answer(Activity activity) throws JSONException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult signIn = shadow.peekNextStartedActivityForResult();
        if (google == null || signIn == null || !String.valueOf(signIn.intent.getComponent()).contains("SignInHubActivity")
                && !"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(signIn.intent.getAction())) {
            return false;
        }
        shadow.getNextStartedActivityForResult();
        // The granted scopes are left empty, unlike Google's sign-in, which returns the scopes the
        // user consented to.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject()
                .put("id", String.valueOf(Math.abs(email.hashCode())))
                .put("email", email)
                .put("displayName", google.displayName(email))
                .put("serverAuthCode", google.newAuthCode(email))
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", email)
                .put("grantedScopes", new JSONArray())
                .toString());
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        return true;
    }
}
