/*
 * Provides byte-level helpers for hashing, key combining, a reversible XOR cipher for search
 * strings, and hex conversion. encryption pads its input to a multiple of 16 bytes, adding 1 to 16
 * bytes that each hold the pad count, and then XORs it with a 16-byte key. decryption reverses the
 * XOR and strips that padding. createSymmetricKey can build that key from two 16-byte halves.
 * bytesToHexString and HexStringtoByteArray move the encrypted bytes to and from uppercase text.
 * All methods are static and share no state.
 */
package jp.co.wellavio.touclientlibrary.utlility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public class EncryptionUtility {
	/**
	 * 非インスタンス化クラス設定
	 * This is the Constructor.
	 */
	private EncryptionUtility() {
	}
	/**
	 * 文字列のMD5ハッシュ値を求める
	 * @param allpassword allpassword
	 * @return byte[] byteの配列を返す。正常時はMD5ハッシュ値のbyte配列を返す、エラーが発生した場合はnullを返す。
	 */
	public static byte[] encryptMd5Hash(String allpassword) {
		byte[] ret = null;
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so the same text can hash differently
			// where the default encoding differs; a null argument throws NullPointerException.
			byte[] pass = allpassword.getBytes();
			messageDigest.update(pass);
			ret = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			// On failure the trace is printed and ret stays null, so callers must check for null.
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 鍵2つのxor演算をし、16byteの鍵を得る
	 * @param key1 key1
	 * @param key2 key2
	 * @return byte[] byteの配列を返す。正常時は合成した鍵のbyte配列を返す、エラーが発生した場合はnullを返す。
	 */
	public static byte[] createSymmetricKey(byte[] key1, byte[] key2) {
		byte[]result = null;

		// 固定長16
		if((key1 == null) || (key1.length != 16) || (key2 == null) || (key2.length != 16)) {
			return null;
		}

		result = new byte[16];
		for(int i = 0; i < key1.length; i++) {
			result[i] = (byte) (key1[i] ^ key2[i]);
		}
		return result;

	}

	/**
	 * 文字列検索機能用暗号化（PKCS#5形式のパディング後、16byte鍵とのxor演算）
	 * @param key key
	 * @param src 元データ
	 * @return 暗号化データ;失敗時はNULLを返す。
	 */
	public static byte[] encryption(byte []key, byte[] src) {

		byte[] result = null;
		byte[] tmp = null;

		// 固定長16
		if((key == null) || (key.length != 16) || (src == null) || (src.length == 0)) {
			return null;
		}

		// 暗号化前処理**
		// パディング処理
		// バイト長サイズ
		int padding = 16 - (src.length % 16);
		if(padding == 0) padding = 16;

		// 全原文+パディングのバイト数の領域確保
		tmp = new byte[src.length + padding];

		// すべての要素をパディングサイズで初期化（不足分を埋める）
		Arrays.fill(tmp,(byte) padding);

		// 原文バイトサイズ分だけ要素を上塗り・書き換える
		for (int i = 0; i < src.length; ++i) {
			// Only the source positions are overwritten, so every trailing byte keeps the pad
			// count written by the fill.
			tmp[i] = src[i];
		}

		// ***暗号化**
		result = new byte[tmp.length];

		for(int i = 0; i < src.length; ++i) {
			// The 16-byte key repeats over the data, byte i using key[i % 16].
			result[i] = (byte) (tmp[i] ^ key[i%16]);
		}

		for(int i = src.length; i < tmp.length; ++i) {
			// The pad bytes are XORed too, so decryption must undo the XOR before it can read the
			// pad count.
			result[i] = (byte) (tmp[i] ^ key[i%16]);
		}

		// 戻り値
		return result;
	}


	/**
	 * 文字列検索機能用復号化（encryption参照）
	 * @param key key
	 * @param src 元データ
	 * @return 復号化データ;失敗時はNULLを返す。
	 *
	 */
	public static byte[] decryption(byte []key, byte []src) {
		byte[] result = null;

		// 既定長16
		if((key == null) || (key.length != 16) || (src == null) || (src.length == 0)) {
			return null;
		}

		// 復号化**

		byte[] decoded = new byte[src.length];
		for(int i = 0; i < src.length; i++) {
			// XOR with the same key restores the padded plaintext.
			decoded[i] = (byte) (src[i] ^ key[i%16]);
		}

		// パディングを削除し復元
		int padding = decoded[decoded.length-1];
		int newSize = decoded.length - padding;

		// 復元後のサイズが1以上かつ元データ長以下である事
		if((newSize <= 0) || (decoded.length < newSize)) return null;

		result = new byte[newSize];

		for (int i = 0; i < newSize; ++i) {
			result[i] = decoded[i];
		}

		// 戻り値
		return result;
	}

	/**
	 * 文字列検索機能用byte配列を16進数文字列に変換
	 * @param bytes 暗号化データ
	 * @return 16進数（大文字）に変換した文字列を返す。
	 */
	public static String bytesToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns negative bytes into 0..255, and values below 0x10 get a
			// leading zero: 0x0A becomes "0A", 0xFF becomes "FF".
			int intValue = bytes[i] & 0xff;
			if (intValue < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(intValue).toUpperCase(Locale.getDefault()));
		}
		return sb.toString();
	}
	/**
	 * 文字列検索機能用16進数をbyte配列に変換
	 * @param hexString 16進数文字列
	 * @return byte配列に変換したデータを返す。
	 */
	public static byte[] HexStringtoByteArray(String hexString) {

		// An odd trailing character is ignored. Each pair is parsed base 16 and narrowed, so "FF"
		// gives 255 and then the byte -1. A non-hex pair throws NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];

		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();

		return result;
	}

}
