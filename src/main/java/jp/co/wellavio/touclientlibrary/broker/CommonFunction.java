package jp.co.wellavio.touclientlibrary.broker;

/**
 * 共通関数
 */
public class CommonFunction {

	private CommonFunction() {
	}

	/**
	 * True for null, an empty string or one of white space only.
	 */
	public static boolean isNullOrBlank(String value) {
		return (value == null) || value.trim().isEmpty();
	}

	/**
	 * True when the value is one or more decimal digits, e.g. "00" or "201".
	 */
	public static boolean isNumber(String value) {
		return (value != null) && value.matches("[0-9]+");
	}
}
