/*
 * A transport that XORs data with a 16-byte key repeated end to end, ignoring the IV. _off
 * persists across calls, so several calls give the same bytes as one, and resetKeyIv restarts from
 * key byte 0. A second instance with the same key restores the data.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.util.Arrays;

public class rl3CipherXor128 extends rl3CipherTransport {
	protected	byte [] _key = new byte[16] ;	// キー
	protected	int		_off ;

	public	rl3CipherXor128( byte [] rawKey , byte [] rawIv ) {
		resetKeyIv( rawKey , rawIv ) ;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	public	rl3CipherXor128() { this( null , null ) ; }

	@Override
	public	void resetKeyIv( byte [] rawKey , byte [] rawIv ) {
		_off = 0 ;
		// Key bytes beyond 16 are dropped, and a shorter or null key leaves the rest zero.
		Arrays.fill( _key , (byte)0 ) ;
		if( rawKey != null ) {
			for( int i=0 ; i < rawKey.length ; i++ ) {
				if( i >= _key.length ) break ;
				_key[i] = rawKey[i] ;
			}
		}
	}

	//  XOR128 本体。16バイトのキーを循環させ、前回の続きのオフセットから XOR する
	@Override
	public	int		scramble( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs )  {
		for( int i=0 ; i<srcLen ; i++ ) {
			// _off & 0xf picks the key byte, so after 5 bytes the next call starts with _key[5].
			dst[dstOfs+i] = (byte)( src[srcOfs+i] ^ _key[ _off++ & 0xf ] ) ;
		}
		return srcLen ;
	}
}
