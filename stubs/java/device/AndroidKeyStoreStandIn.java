/*
 * Replaces any earlier provider of the same name with one whose KeyStore and AES KeyGenerator
 * share one static map, so a key generated under an alias is found by a later lookup of that
 * alias.
 */
package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Stand-in for the device's "AndroidKeyStore" provider, which Robolectric lacks: its KeyStore keeps secret keys
 * in memory for the process, and its AES KeyGenerator stores a plain AES key under the KeyGenParameterSpec's alias.
 * It does not ask for the user's authentication (Robolectric's BiometricPrompt stands for the prompt). Tests and
 * the start command call {@link #install()}.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "AndroidKeyStore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Installs this class's provider in place of any earlier one (e.g. from another Robolectric sandbox). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { alias = ((KeyGenParameterSpec) params).getKeystoreAlias(); }
        @Override protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException("needs a KeyGenParameterSpec"); }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                // The key is always 256 bits, whatever size the KeyGenParameterSpec names, and its
                // encoded bytes can be read. The device's provider instead uses the spec's size
                // and gives no key material.
                aes.init(256);
                SecretKey key = aes.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
