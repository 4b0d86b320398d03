/*
 * Encrypts a string with AES-GCM under a key held by KeyStoreUtil and decrypts it back.
 * encodeCipher makes sure a key exists, loads it, draws a fresh 12-byte nonce, encrypts through
 * encrypt and appends the nonce via mergeByteArray. decodeCipher splits that same layout and calls
 * decrypt. Failures in the two public entry points are logged and returned as null rather than
 * thrown.
 */
package jp.wellavio.remotelinkfiles.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import jp.wellavio.remotelinkfiles.utils.ssl.KeyStoreUtil;

import timber.log.Timber;

public class PasswordUtils {
    private static String TAG = "rlf_fotogenic";

    private static final String AES = "AES";

    // 暗号アルゴリズム
    private static final String AES_GCM_NOPADDING = "AES/GCM/NoPadding";

    // ivとして付与する領域のバイト数（96ビット）
    private static final int NONCE_LENGTH = 12;

    // タグ領域のビットサイズ
    public static final int GCM_TAG_BIT_LENGTH = 128;

    @Nullable
    private static byte[] generateNonce() {
        try {
            // GCMで用いるivを生成
            byte[] bytes = new byte[NONCE_LENGTH];
            // Each call draws a fresh random nonce, as GCM needs a nonce that is not repeated
            // under the same key.
            new SecureRandom().nextBytes(bytes);
            return bytes;
        } catch (Exception e) {
            Timber.w(e);
            return null;
        }
    }

    @Nullable
    public static byte[] encodeCipher(@NonNull String data) {
        try {
            // 暗号鍵がなければ作成する
            if (!KeyStoreUtil.existCipherKey()) {
                KeyStoreUtil.generateCipherKey();
            }
            // ストアから暗号鍵を復号
            SecretKey secretKey = KeyStoreUtil.loadCipherKey();
            // IV作成
            byte[] nonce = generateNonce();
            if (nonce == null) {
                // A missing nonce is turned into an exception so the catch below logs it and the
                // method returns null.
                throw new Exception();
            }

            // The output is the ciphertext with its 16-byte GCM tag, followed by the nonce: a
            // 5-byte string gives 5 + 16 + 12 = 33 bytes. getBytes here and the String constructor
            // in decodeCipher both use the platform default charset.
            return mergeByteArray(encrypt(data.getBytes(), secretKey, nonce), nonce);
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    @Nullable
    public static String decodeCipher(@NonNull byte[] data) {
        try {
            // ストアから暗号鍵を復号
            SecretKey secretKey = KeyStoreUtil.loadCipherKey();
            // 暗号文とnonceに分割

            byte[] ciphertext = Arrays.copyOfRange(data,0, (int) (data.length -NONCE_LENGTH));
            // The last 12 bytes are the nonce, and the rest goes to decrypt with the tag still
            // attached; for 33 bytes that is 21 and 12. Input shorter than 12 bytes makes
            // copyOfRange throw, which yields null.
            byte[] nonce = Arrays.copyOfRange(data, ciphertext.length, data.length);
            return new String(decrypt(ciphertext, secretKey, nonce));
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    /**
     * 暗号化.
     *
     * @param plaintext 平文メッセージ
     * @param keySpec   鍵
     * @param nonce     暗号化に使用したnonce値
     * @return 暗号文
     * @throws Exception 例外
     */
    public static byte[] encrypt(byte[] plaintext, Key keySpec, byte[] nonce) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
        // decrypt must use the same 128-bit tag length, or its doFinal fails tag verification.
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_BIT_LENGTH, nonce);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec);
        return cipher.doFinal(plaintext);
    }

    /**
     * 復号.
     *
     * @param ciphertext 暗号文
     * @param keySpec    鍵
     * @param nonce      暗号化に使用したnonce値
     * @return 平文
     * @throws Exception 例外
     */
    public static byte[] decrypt(byte[] ciphertext, Key keySpec, byte[] nonce) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
        GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_TAG_BIT_LENGTH, nonce);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec);
        // doFinal checks the tag, so a wrong key, a wrong nonce or altered ciphertext throws
        // instead of returning bytes.
        return cipher.doFinal(ciphertext);
    }

    @Nullable
    private static byte[] mergeByteArray(byte[] first, byte[] second) {
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            stream.write(first);
            stream.write(second);
            return stream.toByteArray();
        } catch (Exception e) {
            Timber.w(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Timber.w(e);
                }
            }
        }
        return null;
    }
}
