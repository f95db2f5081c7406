package epic.mychart.android.library.utilities;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The device-login keys in the Android keystore. A key is on while an entry with its alias
 * exists: "MyChart_TokenKey" for passcode sign-in and "MyChart_BiometricTokenKey", usable only
 * after a biometric prompt, for biometric sign-in.
 */
public final class BiometricKeyStore {
    private static final String BIOMETRIC_KEY = "MyChart_BiometricTokenKey";
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
            + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private BiometricKeyStore() {}

    /**
     * Creates the key under alias when on and it is missing; deletes it when off. Keystore
     * failures are thrown as IllegalStateException.
     */
    public static void setFlag(String alias, boolean on) {
        try {
            KeyStore keyStore = load();
            if (!on) {
                if (keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias);
                }
                return;
            }
            if (keyStore.containsAlias(alias)) {
                return;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(BIOMETRIC_KEY.equals(alias))
                    .build());
            generator.generateKey();
        } catch (Exception e) {
            throw new IllegalStateException("Keystore key " + alias + " could not be " + (on ? "created" : "deleted"), e);
        }
    }

    /**
     * An encrypting cipher on the biometric key, for the biometric prompt to unlock. It fails
     * when biometric sign-in is off or the key was invalidated by a new enrollment.
     */
    public static Cipher createCipher() throws Exception {
        SecretKey key = (SecretKey) load().getKey(BIOMETRIC_KEY, null);
        if (key == null) {
            throw new IllegalStateException("Biometric sign-in is not set up");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    private static KeyStore load() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        return keyStore;
    }
}
