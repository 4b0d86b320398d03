/*
 * A transport that scrambles with AES in CTR mode through JCE. Since CTR XORs a keystream, the
 * cipher is always set up for encryption, and the same call also decrypts. update keeps the
 * counter between calls, so successive scramble calls continue one stream until resetKeyIv
 * restarts it.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class rl3CipherAes128ctr extends rl3CipherTransport {
	protected Cipher	_cipher ;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public  rl3CipherAes128ctr() { this( null , null ) ; }
	public  rl3CipherAes128ctr( byte [] key , byte [] iv ) {
		try {
			_cipher = Cipher.getInstance( "AES/CTR/NoPadding" ) ;
			resetKeyIv( key , iv ) ;
		}
		catch( Exception e ) {
			System.out.println( e.toString() ) ;
		}
	}

	//  キーリセット
	@Override
	public void resetKeyIv( byte [] key , byte [] iv ) {
		// A null key or IV leaves the cipher unchanged, so after the no-argument constructor
		// scramble returns -1. A 16-byte key selects AES-128.
		if( key == null || iv == null ) return ;
		try {
			SecretKeySpec		dk = new SecretKeySpec( key , "AES" ) ;
			IvParameterSpec	div = new IvParameterSpec( iv ) ;
			_cipher.init( Cipher.ENCRYPT_MODE , dk , div ) ;
		}
		catch( Exception e ) {
			System.out.println( e.toString() ) ;
		}
	}

	//  AES128 暗号化本体
	@Override
	public int scramble( byte [] src , int srcOfs , int srcLen , byte [] dst , int dstOfs ) {
		try {
			// Returns the number of bytes written to dst.
			return _cipher.update( src , srcOfs , srcLen , dst , dstOfs ) ;
		}
		catch( Exception e ) {
			System.out.println( e.toString() ) ;
		}
		return -1 ;		// Exception 発生を伝える
	}
}
