/*
 * Generates an RSA key pair on construction, 1024 bits unless another length is given. It hands
 * out the encoded public key and decrypts PKCS#1 v1.5 ciphertext with the private key for
 * rl3Cert.importEncryptedPacket.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3CipherRsa extends rl3Cipher {
	protected KeyPair		_keyPair = null ;

	public rl3CipherRsa() {
		_keyPair = createKeyPair( 1024 ) ;
	}
	public rl3CipherRsa( int keyLen ) {
		_keyPair = createKeyPair( keyLen ) ;
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}


	private KeyPair createKeyPair( int keyLen ) {
		// Returns null if the generator throws, for example on a key length the provider rejects.
		KeyPair keyPair = null ;
		try {
			KeyPairGenerator keyGen ;
			keyGen = KeyPairGenerator.getInstance( "RSA" ) ;
			keyGen.initialize( keyLen ) ;
			keyPair = keyGen.genKeyPair() ;
        }
		catch( Exception e ) {}
       	return keyPair ;
	}
	//	公開鍵データをバイト型配列にして取得する
	public byte [] getPublicKeyBits() {
		return _keyPair.getPublic().getEncoded() ;
	}

	//	秘密鍵で復号する。エラー時は null
	public byte [] decrypt( byte [] srcData ) {
		try {
			Cipher cpr ;
			cpr = Cipher.getInstance( "RSA/ECB/PKCS1Padding" ) ;
			cpr.init( Cipher.DECRYPT_MODE , _keyPair.getPrivate() ) ;

			// PKCS#1 padding makes each block's plaintext shorter than the block, so
			// srcData.length bytes are enough room.
			byte [] buf = new byte[srcData.length] ;

			// Android ではブロックサイズ単位、それ以外は出力サイズ単位で復号する
			int idx, ofs, len ;
			// Each doFinal call decrypts one chunk of len bytes and appends its plaintext at idx.
			// For example, with 128-byte chunks under a 1024-bit key, a 256-byte input takes two
			// calls.
			for( idx=0, ofs=0 ; ofs < srcData.length ;  ofs+=len ) {
				len = rl3Config.IS_ANDROID() ? cpr.getBlockSize() : cpr.getOutputSize( srcData.length - ofs ) ;
				idx += cpr.doFinal( srcData , ofs , len , buf , idx ) ;
			}

			byte [] decryptData = Arrays.copyOf( buf , idx ) ;
			return decryptData ;
		}
		catch( Exception e ) {
			System.out.println( e.toString() ) ;
			return null ;
		}
	}


}
