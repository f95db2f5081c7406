/*
 * Lets the signed-in user set a passcode for this device. Saving runs AddDevice, then SaveDevice,
 * and only after both succeed stores the passcode and token, broadcasts the change and closes. Any
 * failure along the chain shows the same error toast and leaves the screen open.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettings;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.customobjects.WebServiceError;
import epic.mychart.android.library.utilities.CurrentUser;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.XmlParserHelper;

/**
 * Sets the passcode that signs the signed-in user in to the selected organization on this device:
 * the device is registered with the server (AddDevice, SaveDevice), then the passcode (its hash) and
 * the user's device token are kept and ACTION_ONBOARDING_PASSCODE_CHANGED is sent.
 */
public class PasscodeSettingActivity extends AppCompatActivity {
    /**
     * The caller's flag does not change the screen.
     */
    public static Intent createIntent(Context context, boolean flag) {
        return new Intent(context, PasscodeSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_passcode_setting_activity);
        EditText passcode = findViewById(R.id.wp_passcode_entry);
        // Empty input is ignored. Any non-empty text, even spaces, starts the save.
        findViewById(R.id.wp_passcode_save).setOnClickListener(v -> {
            if (passcode.length() > 0) {
                savePasscode(passcode.getText().toString());
            }
        });
    }

    private void savePasscode(String passcode) {
        // The username is read once here because the callbacks later save the token under this
        // same name.
        String username = SessionState.getPatientUsername();
        AccountSettings.addDevice(username, "", CurrentUser.getCurrentUserKey(), new AccountSettings.AddDeviceListener() {
            @Override
            public void onSuccess(String xml) {
                // An unparsable reply or any status other than success ends the chain before the
                // device id is changed.
                AddDeviceResponse response = (AddDeviceResponse) XmlParserHelper.parseResponse(xml, "AddDeviceResponse", AddDeviceResponse.class);
                if (response == null || response.getStatus() != AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                    onFailed();
                    return;
                }
                // The device id from the reply is stored before SaveDevice is called.
                CurrentUser.setDeviceId(response.getToken());
                AccountSettings.saveDevice(CurrentUser.getCurrentUserKey(), false, new AccountSettings.SaveListener() {
                    @Override
                    public void onServerError(WebServiceError error) {
                        onFailed();
                    }

                    @Override
                    public void onFailSave() {
                        onFailed();
                    }

                    @Override
                    public void onSave() {
                        // The passcode and token are stored only once the server has saved the
                        // device, so an earlier failure leaves the stored ones unchanged.
                        CurrentUser.savePasscode(passcode);
                        CurrentUser.saveToken(username);
                        // Listeners are told of the new passcode before the screen closes.
                        BroadcastManager.sendBroadcast(PasscodeSettingActivity.this,
                                "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_ONBOARDING_PASSCODE_CHANGED");
                        finish();
                    }
                });
            }

            @Override
            public void onError(WebServiceError error) {
                onFailed();
            }
        });
    }

    /**
     * The activity stays open, so the user can press save again.
     */
    private void onFailed() {
        Toast.makeText(this, R.string.wp_passcode_setting_error, Toast.LENGTH_LONG).show();
    }
}
