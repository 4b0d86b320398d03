/*
 * Encrypts and decrypts strings with AES-GCM and URL-safe Base64. encAES builds one token from
 * three parts. The text is encrypted with the caller's key, the caller's key is encrypted with the
 * class key, and a random 12-byte nonce is appended as hex. Both encryptions use that same nonce.
 * decUrl reverses this by slicing fixed lengths off the end of the token. Key strings are turned
 * into raw AES key bytes with getBytes, so each must encode to 16, 24 or 32 bytes.
 */
package jp.wellavio.remotelinkfiles.utils;

import android.util.Base64;

import com.google.android.gms.common.util.Hex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESを利用するユーティリティ
 */
public class AesUtils {

    /**
     * Serves both as the Cipher transformation and as the algorithm name passed to SecretKeySpec.
     */
    private final static String AES = "AES/GCM/NoPadding";
    /**
     * Class-wide key that encrypts the per-call key in encAES and decrypts it in decUrl.
     */
    private final static String secretKey = "YOUR_AES_KEY_16B";

    /**
     * 12 bytes become 24 hex characters, the tail length decUrl cuts off.
     */
    public final static int GCM_NONCE_LENGTH = 12;
    /**
     * doFinal appends a 16-byte authentication tag to every ciphertext.
     */
    public final static int GCM_TAG_BIT_LENGTH = 128;

    public static String encAES(
            String Skey,
            String plainText) throws
            IllegalBlockSizeException,
                    BadPaddingException,
                    NoSuchAlgorithmException,
                    NoSuchPaddingException,
                    InvalidKeyException,
                    UnsupportedEncodingException,
            InvalidAlgorithmParameterException
    {
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(nonce);
        String nonce_s = Hex.bytesToStringUppercase(nonce);

        String enc = _makeAESEncryptData(Skey, plainText, nonce);
        String sk = _makeAESEncryptKey(Skey, nonce);
        // For a 16-byte Skey, sk is 16 ciphertext bytes plus 16 tag bytes, which is 32 bytes and
        // Base64 length 44 with padding. With the 24-character nonce that makes the fixed
        // 68-character tail decUrl expects.
        String urlData = enc + sk + nonce_s;
        return urlData;
    }

    private static String _makeAESEncryptKey(
            String Skey,
            byte[] nonce) throws IllegalBlockSizeException,
            BadPaddingException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException {
        // Encrypts the caller's key under the class key with the same nonce, so one appended nonce
        // serves both parts.
        String enc = _makeAESEncryptData(secretKey, Skey, nonce);
        return enc;
    }

    private static String _makeAESEncryptData(
            String Skey,
            String Text,
            byte[] nonce) throws
            IllegalBlockSizeException,
            BadPaddingException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException
    {
        // getBytes uses the platform default charset for both the text and the key.
        byte[] rawText = Text.getBytes();
        byte[] rawKey = Skey.getBytes();

        SecretKeySpec aesKeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(AES);

        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BIT_LENGTH, nonce);
        cipher.init(Cipher.ENCRYPT_MODE, aesKeySpec, spec);

        byte[] enc = cipher.doFinal(rawText);

        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_WRAP avoids line breaks, so the
        // result can sit in a URL; '=' padding is kept.
        String str = new String(Base64.encode(enc, Base64.URL_SAFE | Base64.NO_WRAP));
        return str;
    }

    public static String decAES(
            String Skey,
            String enc,
            byte[] nonce) throws
            IllegalBlockSizeException,
            BadPaddingException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException
    {
        byte[] baseEnc = Base64.decode(enc, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        byte[] rawKey = Skey.getBytes();

        SecretKeySpec aesKeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(AES);

        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BIT_LENGTH, nonce);
        cipher.init(Cipher.DECRYPT_MODE, aesKeySpec, spec);

        // GCM checks the tag here; a wrong key, wrong nonce or altered data throws a
        // BadPaddingException subclass instead of returning text.
        byte[] dec = cipher.doFinal(baseEnc);
        String str = new String(dec);

        return str;
    }

    public static String decUrl(String enc) throws
            StringIndexOutOfBoundsException,
            InvalidKeyException,
            IllegalBlockSizeException,
            BadPaddingException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            UnsupportedEncodingException,
            InvalidAlgorithmParameterException
    {
        // Token layout from the end: 24 hex nonce characters, then 44 characters of wrapped key,
        // and everything before that is the encrypted text. Tokens shorter than 68 characters
        // throw StringIndexOutOfBoundsException.
        byte[] nonce = Hex.stringToBytes(enc.substring(enc.length()-24));
        String rl3 = decAES(secretKey, enc.substring(enc.length()-68, enc.length()-24), nonce);
        // The key recovered from the middle part decrypts the leading part with the same nonce.
        String rl3url = decAES(rl3, enc.substring(0, enc.length()-68), nonce);

        return rl3url;
    }

}
