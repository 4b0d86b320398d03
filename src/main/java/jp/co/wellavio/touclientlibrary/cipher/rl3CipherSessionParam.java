/*
 * Holds one session's settings: the mode, a 16-byte key and IV with their lengths, the user-auth
 * flag with 32-byte SHA-256 digests of user and password, and status flags. Clear, which the
 * constructor also runs, installs new zero-filled arrays and resets the mode and the auth flag.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.util.Arrays;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3CipherSessionParam {

	///	cipher mode
	public static final int RL3_CIPHER_MODE_PLAIN		= 0x0001 ;	// 暗号なし
	/**
	 * Modes are separate bits; legacy is the top bit and is negative as an int.
	 */
	public static final int RL3_CIPHER_MODE_XOR128		= 0x0002 ;	// XOR 128bit
	public static final int RL3_CIPHER_MODE_AES128CTR	= 0x0004 ;	// AES128 CTR
	public static final int RL3_CIPHER_MODE_unknown		= 0 ;		// 未指定
	public static final int RL3_CIPHER_MODE_legacy		= 0x80000000 ;

	///	cipher 状態フラグ
	public static final int RL3_CIPHER_FLAG_PIN_MISMATCH	= 0x0002 ;		///< PIN番号が間違っている
	public static final int RL3_CIPHER_FLAG_AUTH_OK			= 0x0004 ;		///< PINに関するユーザー認証済

	public	int		_cipherMode ;  // 暗号化モード PLAIN/XOR128/AES128CTR

	public	int		_lenKey ;
	public	byte []	_ptrKey ;
	public	int		_lenIv ;
	public	byte []	_ptrIv ;

	// ユーザー認証情報
	public	int				_isUserAuth ;
	public	byte []			_sha256user ;
	public	byte []			_sha256pass ;

	/**
	 * Clear does not touch this field; a new object starts it at 0.
	 */
	public	int		_flgStatus ;
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public	rl3CipherSessionParam() {
		Clear() ;
	}
	public	void Clear() {
		_cipherMode = RL3_CIPHER_MODE_unknown ;
		_lenKey = 16  ;
		_ptrKey = new byte [ 16 ] ;
		_lenIv  = 16 ;
		_ptrIv  = new byte [ 16 ] ;

		_isUserAuth = 0 ;
		// 32 bytes is the SHA-256 digest length returned by rl3Cipher.sha256.
		_sha256user = new byte[32] ;
		_sha256pass = new byte[32] ;

		Arrays.fill( _ptrKey    , (byte)0 ) ;
		Arrays.fill( _ptrIv     , (byte)0 ) ;
		Arrays.fill( _sha256user, (byte)0 ) ;
		Arrays.fill( _sha256pass, (byte)0 ) ;
	}
}
