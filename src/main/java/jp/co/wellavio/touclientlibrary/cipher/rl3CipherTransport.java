/*
 * The base class for session transports: subclasses override scramble and resetKeyIv, and
 * scrambleToBuf uses whichever scramble is in effect. Alone, this class leaves dst untouched and
 * returns 0.
 */
package jp.co.wellavio.touclientlibrary.cipher;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3CipherTransport extends rl3Cipher {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public	rl3CipherTransport() { this( null , null ) ; }
	public	rl3CipherTransport( byte [] rawKey , byte [] rawIv ) {
	}

	//  キーリセット
	public void resetKeyIv( byte [] rawKey , byte [] rawIv ) {
	}

	//  暗号化本体
	public int	scramble( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs )  { return 0 ; }

	// 新たなバイト型配列を生成して返すやり方
	public	byte []		scrambleToBuf	( byte [] src , int srcOfs , int srcLen ) {
		// Output starts at index 0 and is exactly srcLen bytes long; the array is returned
		// whatever scramble reports.
		byte [] dst = new byte[srcLen] ;		// 出力先配列を新しく作る
		scramble( src , srcOfs , srcLen , dst , 0 ) ;
		return dst ;
	}
}
