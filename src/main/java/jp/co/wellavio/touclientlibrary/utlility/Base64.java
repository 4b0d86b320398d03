package jp.co.wellavio.touclientlibrary.utlility;

import java.io.IOException;

/**
 * Base64 with the two calls the library makes, over java.util.Base64.
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped; malformed input throws
	 * IOException.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
