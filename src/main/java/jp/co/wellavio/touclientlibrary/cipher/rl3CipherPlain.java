/*
 * A transport for the unencrypted mode: the key and IV are ignored.
 */
package jp.co.wellavio.touclientlibrary.cipher;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3CipherPlain extends rl3CipherTransport {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public rl3CipherPlain() { this( null , null ) ; }
	public rl3CipherPlain( byte [] key , byte [] iv ) {
	}

	@Override
	public int scramble( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs ) {
		// Copies srcLen bytes in order and returns srcLen, like the other transports.
		for( int i=0 ; i< srcLen ; i++ ) dst[ dstOfs + i ]  = src[ srcOfs + i ] ;
		return srcLen ;
	}

	@Override
	public void resetKeyIv( byte [] key , byte [] iv ) {
	}

}
