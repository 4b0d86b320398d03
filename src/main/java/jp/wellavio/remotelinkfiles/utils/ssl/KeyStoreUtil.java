package jp.wellavio.remotelinkfiles.utils.ssl;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * KeyStore関連
 * The AES key that encrypts saved passwords lives in the device's AndroidKeyStore; the
 * certificate helpers are the tunnel library's.
 */
public class KeyStoreUtil {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String CIPHER_KEY_ALIAS = "remotelinkfiles_password";

    public static boolean existCipherKey() throws GeneralSecurityException, IOException {
        return androidKeyStore().containsAlias(CIPHER_KEY_ALIAS);
    }

    public static void generateCipherKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(CIPHER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                // PasswordUtils makes its own nonce for each encryption
                .setRandomizedEncryptionRequired(false)
                .setKeySize(256)
                .build());
        generator.generateKey();
    }

    public static SecretKey loadCipherKey() throws GeneralSecurityException, IOException {
        return (SecretKey) androidKeyStore().getKey(CIPHER_KEY_ALIAS, null);
    }

    private static KeyStore androidKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }

    public static KeyStore getEmptyKeyStore() {
        return jp.wellavio.remotelink3.utils.ssl.KeyStoreUtil.INSTANCE.getEmptyKeyStore();
    }

    public static void loadX509Certificate(KeyStore keyStore, InputStream input) {
        jp.wellavio.remotelink3.utils.ssl.KeyStoreUtil.INSTANCE.loadX509Certificate(keyStore, input);
    }
}
