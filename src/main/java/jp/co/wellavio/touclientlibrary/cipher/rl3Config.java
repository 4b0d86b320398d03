/*
 * Holds fixed trace settings and decides once, at class load, whether the VM name contains
 * "Dalvik"; rl3CipherRsa.decrypt reads IS_ANDROID to pick its chunk size.
 */
package jp.co.wellavio.touclientlibrary.cipher;

/**
 * 実行環境に関する設定。
 */
public final class rl3Config {
	// トレース出力の有無
	public static final boolean TRACE = false ;
	// トレースレベル
	public static final int TRACE_LEVEL = 0 ;

	// Android環境かどうか
	private static boolean _IS_ANDROID = false ;
	static {
		try {
			// Any exception, such as a refused property read, leaves the flag false.
			_IS_ANDROID = -1 != System.getProperty( "java.vm.name" , "" ).indexOf( "Dalvik" ) ;
		}
		catch( Exception e ) {
		}
	}
	public static boolean IS_ANDROID() {
		return _IS_ANDROID ;
	}
}
