/*
 * Trace and every HexDump overload accept their arguments and do nothing, so calls produce no
 * output.
 */
package jp.co.wellavio.touclientlibrary.cipher;

/**
 * デバッグ出力用メソッド。現状はいずれも何もしない。
 */
public final class rl3Debug {

	public static void Trace ( String stringFormat , Object ... a ) {
	}

	//	HexDump
	public static void HexDump ( byte [] _ptr ) {
		}
	public static void HexDump ( byte [] _ptr , int _ofs ) {
		}
	public static void HexDump ( byte [] _ptr , int _ofs , int _len ) {
		}
	public static void HexDump ( byte [] _ptr , int _ofs , int _len , int _fixFlg ) {
		}

}
