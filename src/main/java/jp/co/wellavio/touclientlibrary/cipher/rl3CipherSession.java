/*
 * Pairs two transports of one mode built from the same key and IV: _Self scrambles this side's
 * data and _Peer handles data from the other side. Separate instances let the stateful modes, the
 * XOR offset and the AES counter, advance each direction's stream on its own. An unknown mode
 * leaves both transports null, and the methods then return 0 or null.
 */
package jp.co.wellavio.touclientlibrary.cipher;

public class rl3CipherSession {
	protected rl3CipherTransport	_Self = null ;
	protected rl3CipherTransport	_Peer = null ;
    //	cipherMode : 暗号化モード PLAIN/XOR128/AES128CTR
	//	Key / Iv   : 共通鍵 / IV
	public	rl3CipherSession( int cipherMode , byte [] Key , byte [] Iv ) {
		// RL3_CIPHER_MODE_unknown and RL3_CIPHER_MODE_legacy fall through to default.
		switch( cipherMode ){
		case rl3CipherSessionParam.RL3_CIPHER_MODE_XOR128:
			_Self = new rl3CipherXor128		( Key , Iv ) ;
			_Peer = new rl3CipherXor128		( Key , Iv ) ;
			break ;
		case rl3CipherSessionParam.RL3_CIPHER_MODE_PLAIN:
			_Self = new rl3CipherPlain		( Key , Iv ) ;
			_Peer = new rl3CipherPlain		( Key , Iv ) ;
			break ;
		case rl3CipherSessionParam.RL3_CIPHER_MODE_AES128CTR:
			_Self = new rl3CipherAes128ctr	( Key , Iv ) ;
			_Peer = new rl3CipherAes128ctr	( Key , Iv ) ;
			break ;
		default:
			System.out.println( "!! rl3CipherSession construct error.  cipherMode="+cipherMode ) ;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	//	自側・相手側それぞれの暗号器でバイナリブロックをスクランブルする
	public	int		scrambleSelf( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs  ) {
		// Returns the transport's byte count, or 0 when no transport exists.
		if( _Self == null )	return 0 ;
		return	_Self.scramble( src , srcOfs , srcLen , dst , dstOfs ) ;
	}
	public	int		scramblePeer( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs  ) {
		if( _Peer == null )	return 0 ;
		return	_Peer.scramble( src , srcOfs , srcLen , dst , dstOfs ) ;
	}
	//	新たなバイト型配列を生成して返す
	public	byte []		scrambleToBufSelf( byte [] src , int srcOfs , int srcLen  ) {
		// Returns a new srcLen-byte array, or null when no transport exists.
		if( _Self == null )	return null ;
		return	_Self.scrambleToBuf( src , srcOfs , srcLen ) ;
	}
	public	byte []		scrambleToBufPeer( byte [] src , int srcOfs , int srcLen  ) {
		if( _Peer == null )	return null ;
		return	_Peer.scrambleToBuf( src , srcOfs , srcLen ) ;
	}
}
