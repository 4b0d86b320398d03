/*
 * Static helpers shared by the cipher classes: CRC-16 for packet headers, random bytes, SHA-256
 * and HMAC-SHA256 through the standard JCE.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3Cipher {


	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	//	配列に対し CRC16-CCITT を計算する。CRC を付加した配列に対しては 0 を返すので簡易チェック可能
	public static int crc16 ( byte [] a , int offset , int len ) {
		// CRC-16-CCITT computed MSB first from 0xffff with no final XOR, so data followed by its
		// own big-endian CRC yields 0, which checkBufferEx relies on. Sign-extended bits of
		// negative bytes sit above bit 15 and are removed by the final mask.
		int crc = 0xffff ;
		for ( int i = offset ; i < offset+len && i<a.length ; i++) {
			crc ^= (int)a[i] << 8 ;
			for( int j=0; j<8; j++ ) {
				if( 0 != (crc & 0x8000) ) crc = (crc << 1) ^ 0x1021 ;
				else crc <<= 1 ;
			}
		}
		return crc & 0xffff ;
	}
	public static int crc16 ( byte [] a ) {
		return crc16 ( a , 0 , a.length ) ;
	}

	// 乱数バイト列を生成する
	public static byte [] rand_bytes ( int len ) {
		byte [] bin = new byte [len] ;
		new SecureRandom().nextBytes( bin ) ;
		return bin ;
	}


	//	SHA-256 / HmacSHA256 の API 呼び出し。エラー時は空配列 / -1 を返す
	public static byte [] sha256 ( byte [] msg ) {
		// Returns an empty array, not null, on failure.
		byte [] dig = new byte[0] ;
		try {
			dig = MessageDigest.getInstance( "SHA-256" ).digest( msg ) ;
		}
		catch( Exception e ){
			System.out.println(e.toString()) ;
		}
		return dig ;
	}
	public static int hmac256 (
			byte [] key , int keyOfs , int keyLen
		,	byte [] msg , int msgOfs , int msgLen
		,	byte [] dig , int digOfs
		) {
		// Writes the 32-byte MAC into dig from digOfs, which needs that much room, and returns 32,
		// or -1 after an exception.
		int  isOK = -1 ;
		try {
			Mac sha = Mac.getInstance( "HmacSHA256" ) ;
			SecretKeySpec sk = new SecretKeySpec( key , keyOfs , keyLen , "HmacSHA256" ) ;
			sha.init( sk ) ;
			sha.update( msg , msgOfs , msgLen ) ;
			sha.doFinal( dig , digOfs ) ;
			isOK = sha.getMacLength() ;
		}
		catch( Exception e ){
			System.out.println(e.toString()) ;
		}
		return isOK ;
	}

}
