package device;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for Google's revoke step (Play services' GoogleSignInClient.revokeAccess()), which has no Play services to
 * reach here: it answers as Google does for the signed-in account, which is signed out on this device (no longer the
 * last signed-in one), with success. A Robolectric shadow, installed with {@code @Config(shadows = ...)} where the
 * sign-in stand-in (GoogleSignInStandIn) is installed: the Google Fit tests and the start command.
 */
@Implements(GoogleSignInClient.class)
public class GoogleRevokeStandIn {
    @RealObject
    private GoogleSignInClient client;

    @Implementation
    protected Task<Void> revokeAccess() {
        zbn.zbc(client.getApplicationContext()).zbd(); // Play services' sign-out of the account on this device
        return Tasks.forResult(null);
    }
}
