/*
 * Checks whether every permission in a group is already granted, and reports granted at once if
 * so. Otherwise it offers the host's prominent disclosure, when the host component registers one
 * and takes the request. Acceptance, or no disclosure at all, leads to the system permission
 * prompt, which runs through a one-off launcher on the activity's result registry. Every outcome
 * reaches the caller as exactly one PermissionListener call on the activity.
 */
package epic.mychart.android.library.utilities;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Asks for a group of runtime permissions: after the prominent disclosure, if the host shows one,
 * Android asks the user, and a denial for good ("never ask again") is explained in a dialog.
 */
public final class PermissionUtil {
    public enum DeniedPermissionBehaviorEnum {
        /** Explain the denial when Android will no longer ask. */
        SHOW_IF_NEVER_ASK_AGAIN
    }

    public interface PermissionListener {
        void onPermissionDenied();

        /** The user declined the prominent disclosure, so Android was not asked. */
        void onPermissionNotRequested();

        /** Denied, and the explaining dialog was not shown. */
        void onDialogNotShown();

        void onPermissionGranted();
    }

    private PermissionUtil() {}

    /**
     * The title and message are string resources and are used only by the never-ask-again dialog.
     */
    public static void requestPermission(MyChartActivity activity, PermissionGroup group, DeniedPermissionBehaviorEnum behavior,
            @StringRes int title, @StringRes int message, PermissionListener listener) {
        String[] permissions = group.getPermissions();
        boolean granted = true;
        for (String permission : permissions) {
            // The &= folds the check over all permissions, so a single missing permission forces a
            // request. A group with no permissions leaves granted true.
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionGranted();
            return;
        }
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IOnProminentDisclosuresCompleted disclosed = new IOnProminentDisclosuresCompleted() {
            @Override
            public void onAccepted() {
                ask(activity, permissions, behavior, title, message, listener);
            }

            @Override
            public void onDeclined() {
                listener.onPermissionNotRequested();
            }
        };
        // The component is looked up at call time and may be absent. When it is null, or
        // requestProminentDisclosures returns false, the prompt is shown directly. When it returns
        // true, the prompt waits for onAccepted, and onDeclined ends the request.
        if (myChartRef == null || !myChartRef.requestProminentDisclosures(activity, permissions, disclosed)) {
            ask(activity, permissions, behavior, title, message, listener);
        }
    }

    private static void ask(MyChartActivity activity, String[] permissions, DeniedPermissionBehaviorEnum behavior,
            @StringRes int title, @StringRes int message, PermissionListener listener) {
        // The launcher is held in an AtomicReference because the result lambda must unregister the
        // very launcher that register is still returning, and a lambda can only capture an
        // effectively final local.
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        // Registering on the registry directly, rather than through registerForActivityResult,
        // works after onCreate. The key is built from the first permission, which exists because
        // the request only gets here with at least one ungranted permission.
        launcher.set(activity.getActivityResultRegistry().register("PermissionUtil#" + permissions[0],
                new ActivityResultContracts.RequestMultiplePermissions(), results -> {
                    // The launcher is unregistered before anything else. This frees the key for
                    // the next request that has the same first permission and drops the callback's
                    // hold on the activity.
                    launcher.get().unregister();
                    // An empty result map, which is what a dismissed prompt returns, counts as not
                    // granted.
                    if (!results.isEmpty() && !results.containsValue(Boolean.FALSE)) {
                        listener.onPermissionGranted();
                        return;
                    }
                    boolean neverAskAgain = false;
                    for (Map.Entry<String, Boolean> result : results.entrySet()) {
                        // A denied permission whose rationale Android no longer offers is treated
                        // as never ask again. For example, {CAMERA=false, RECORD_AUDIO=true} with
                        // no CAMERA rationale sets the flag.
                        neverAskAgain |= !result.getValue() && !activity.shouldShowRequestPermissionRationale(result.getKey());
                    }
                    if (behavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN && neverAskAgain) {
                        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(dialog -> listener.onPermissionDenied()).show();
                    } else {
                        // This covers every other non-granted case: a denial the user can still be
                        // asked about, an empty result, or another behavior value.
                        listener.onDialogNotShown();
                    }
                }));
        launcher.get().launch(permissions);
    }
}
