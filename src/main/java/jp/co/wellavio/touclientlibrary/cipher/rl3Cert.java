/*
 * Builds, checks and parses a binary packet made of a 16-byte header, 16 bytes of PIN data, and
 * then records. The header holds bytes 0–7 as zero, the XOR key in 8–9, a code in 10–11, the total
 * length in 12–13 and the CRC-16 of bytes 0–13 in 14–15. Each record holds a 2-byte length that
 * counts its own 4-byte head, a 2-byte code and then the value. The constructors create the
 * 32-byte head, and appendData grows the packet while keeping its length and CRC current. The
 * getters read records only after checkBufferEx accepts the header, and packets travel scrambled
 * with bytes 8–9.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.util.Arrays;

/**
 * スマートフォンアプリ用通信暗号認証の暗号パケットモジュールです。
 */
public class rl3Cert {
	/**
	 * Only RL3_CERT_RES_ENCRYPT_SEC is interpreted in this class, by importEncryptedPacket, which
	 * decrypts records carrying it.
	 */
	public static final int RL3_CERT_REQ_AUTH_USER1			= 0x0101 ;
	public static final int RL3_CERT_REQ_AUTH_USER1_HMAC	= 0x0102 ;
	public static final int RL3_CERT_REQ_CIPHER_MODE		= 0x0301 ;
	public static final int RL3_CERT_REQ_ENCRYPT_SEC		= 0x0001 ;
	public static final int RL3_CERT_REQ_SESSION_KEY1		= 0x0201 ;
	public static final int RL3_CERT_RES_CIPHER_MODE		= 0x4301 ;
	public static final int RL3_CERT_RES_ENCRYPT_SEC		= 0x4001 ;
	public static final int RL3_CERT_RES_SESSION_KEY1		= 0x4201 ;
	public static final int RL3_CERT_RES_SESSION_KEY1_HMAC	= 0x4202 ;

	///	証明書パケット仕様 データ配列
	protected byte [] _packet ;	// 証明書・要求データ本体

	@Override
	protected void finalize() throws Throwable {
		_packet =null ;
		super.finalize();
	}

	///	スクランブルするコア関数。先頭 10 バイトを除き、0x08/0x09 のバイトと XOR する。 自クラスからのみ呼び出し。
	private static int _Scramble( byte [] dst , byte [] src , int offset , int len ) {
		// Bytes before index 10 are copied unchanged, so the key bytes 8–9 survive and the same
		// call both scrambles and unscrambles. From index 10, even positions are XORed with src[8]
		// and odd positions with src[9]; for example, dst[11] = src[11] ^ src[9]. The key index
		// ignores offset, and every caller passes 0.
		int i ;
		for( i=0 ; i< len ; i++ ) {
			dst[i] = src[offset+i] ;
			if( 0x0a <= i ) {
				// i & 1 は 0 or 1
				dst[i] = (byte)( dst[i] ^ src[0x08 + (i&0x01)] ) ;
			}
		}
		return len ;
	}

	//	パケットのチェックのみ行う。正常ならヘッダに記録された全体サイズを返す
	public static int checkBufferEx( byte [] buf, int bisXor ) {
		// Returns 8 or 16 when buf is shorter than the part still to be checked, -1 when bytes 0–7
		// are not zero or the CRC fails, and otherwise the header length. Callers compare the
		// result with the buffer length, which a short buffer can never match.
		byte [] dst = new byte[16] ;
		int		i ;
		// 先頭 8 バイトまで０クリアされている
		if( buf != null ) {
			if( buf.length < 8 ) return 8 ;
			for( i=0 ; i<buf.length && i<8 ; i++ ) if( buf[i] != 0 ) return -1 ;
		}
		// 16バイト以上 （ヘッダ部サイズ） ある
		if( buf.length < 16 ) return 16 ;
		// A non-zero bisXor means buf is still scrambled; unscrambling the 16 header bytes is
		// enough because bytes 0–7 are never XORed.
		if( bisXor == 0 ) {
			for( i=0 ; i<16 ; i++ ) dst[i] = buf[i] ;
		} else {
			_Scramble( dst , buf , 0 , 16 ) ;
		}
		// ヘッダ部の CRCコードが合っている
		if( rl3Cipher.crc16(dst) != 0 ) return -1 ;
		// ヘッダに記録された全体サイズ
		int	totalLen = ((dst[12] << 8) & 0xff00) | (dst[13] & 0xff) ;
		return totalLen ;
	}


	//	デフォルト 32バイト 0消しでデータ初期化され、ヘッダのみ設定される
	public rl3Cert () {
		this( 0 , null ) ;
	}
	public rl3Cert ( byte [] buf ) {
		this( 0 , null ) ;		// 空のパケットで初期化してから読み込む
		importScrambledPacket( buf ) ;
	}
	//	32バイトの領域を作って、指定した番号を設定する
	public rl3Cert ( int newMissionCode , byte [] mInitData ) {
		// Bytes 0–9 stay zero, and the length is 32 (0x00 0x20). Up to 16 bytes of mInitData fill
		// bytes 16–31; shorter or null data leaves the rest zero, and longer data is cut off at 16
		// bytes.
		_packet = new byte [32] ;
		Arrays.fill( _packet , (byte)0 ) ;
		_packet[10] = (byte)(newMissionCode >> 8) ;
		_packet[11] = (byte)newMissionCode ;
		_packet[12] = (byte)(_packet.length >> 8) ;
		_packet[13] = (byte)(_packet.length) ;
		// ヘッダ部の CRC コードを生成
		int crc = rl3Cipher.crc16(_packet , 0 , 14 ) ;
		_packet[14] = (byte)(crc >> 8) ;
		_packet[15] = (byte)crc ;

		if( mInitData != null ){
			for( int i=0 ; i<16 && i<mInitData.length ; i++ ) {
				_packet[16+i] = mInitData[i] ;
			}
		}
	}

	//	乱化シリアルパケットをインスタンスに読み込む。前データは消える
	//  サイズを返す。エラー時は 0
	public int importScrambledPacket ( byte [] buf ){
		// The whole buffer is unscrambled and must then give a header length equal to buf.length
		// with a good CRC. On any failure, 0 is returned and the previous _packet stays in place.
		if( buf == null  || 32 > buf.length ) {
			return 0 ;
		}
		byte [] deBuf = new byte[buf.length] ;
		_Scramble( deBuf , buf , 0 , deBuf.length ) ;
		// サイズと CRC が合う場合のみ取り込む
		if( deBuf.length != checkBufferEx( deBuf , 0 ) ) return 0 ;

		_packet = deBuf ;
		return _packet.length ;
	}
	//  新たにスクランブルバイト型配列を生成して返す
	public byte [] exportScrambledPacket( int newMissionCode ){
		byte [] buf = new byte[_packet.length] ;

		Arrays.fill( buf , (byte)0 ) ;
		// The code is also stored into this packet, and the CRC is recomputed because it covers
		// bytes 8–9; those bytes are sent in clear so the receiver can unscramble.
		_packet[ 8] = (byte)(newMissionCode >> 8) ;
		_packet[ 9] = (byte)newMissionCode ;
		int crc = rl3Cipher.crc16(_packet , 0 , 14 ) ;
		_packet[14] = (byte)(crc >> 8) ;
		_packet[15] = (byte)crc ;

		_Scramble( buf , _packet , 0 , buf.length ) ;
		return buf ;
	}

	//	レコード（可変長データブロック）を末尾に追加する
	//  追加したレコードのサイズを返す
	public int appendData( int varCode , byte [] data ) {
		// Three data bytes give varLen 7, written as 00 07 followed by the code's two bytes. Null
		// or empty data gives a bare 4-byte record. Only the low 16 bits of varLen, varCode and
		// the total length are stored.
		int varLen = 4 + (data != null ? data.length : 0) ;

		// 今までのデータ変数に連結する
		byte [] newBin = new byte [ _packet.length + varLen ] ;
		System.arraycopy( _packet , 0 , newBin , 0 , _packet.length ) ;
		newBin[_packet.length + 0] = (byte)(varLen >> 8) ;
		newBin[_packet.length + 1] = (byte)(varLen>>0) ;
		newBin[_packet.length + 2] = (byte)(varCode >> 8) ;
		newBin[_packet.length + 3] = (byte)(varCode>>0) ;

		// 値があればデータ変数末尾に追加
		if( data != null && varLen > 4 ) {
			System.arraycopy( data , 0 , newBin , _packet.length + 4 , data.length ) ;
		}

		// ヘッダ部のサイズと CRC コードを更新
		_packet = newBin ;
		// Length and CRC are rewritten on each append so the getters' checkBufferEx test keeps
		// passing.
		newBin[12] = (byte)(_packet.length >> 8) ;
		newBin[13] = (byte)(_packet.length) ;
		int crc = rl3Cipher.crc16 ( _packet  , 0 , 14 ) ;
		_packet[14] = (byte)(crc >> 8) ;
		_packet[15] = (byte)(crc) ;

		return( varLen ) ;
	}

	//	インデックス順の可変長データ値を返す。コードは配列渡しで返す。見つからなければ null とコード -1
	public byte [] getRawVarDataWithIndex( int index , int [] pVarCode ) {
		byte [] out = null ;
		int		varCode = -1 ;
		//  レコードが破損している場合に備えて、途中で中断できるようにしておく
		if( _packet.length == checkBufferEx(_packet,0) ) {
		    int i = 32 ;	// ヘッダサイズ 16バイト + 16ダミー値
			int	n = 0 ;
			// Walks records by their lengths and stops at a length under 4 or one that runs past
			// the end. For example, with records of length 7 and 4, index 1 starts at 39 and
			// returns an empty array, not null, together with its code.
			for( i=32 ; i< _packet.length ; ) {
				int varLen = ((int)_packet[i] << 8) | (_packet[i+1] & 0xff) ;	// Javaは符号無し型が無いのでマスクする
				varLen &= 0x0ffff ;
				varCode = ((int)_packet[i+2] << 8) | (_packet[i+3] & 0xff) ;	// Javaは符号無し型が無いのでマスクする
				varCode &= 0x0ffff ;
				if( varLen < 4 || i+varLen > _packet.length ) {
					break ;		// レコードが壊れてる
				}
				if( n == index ) {
					out = new byte[ varLen-4 ] ;
					System.arraycopy( _packet , i+4 , out , 0 , out.length ) ;		// 値のみ返す
					break ;
				}
				n++ ;
				i += varLen ;
			}
			// varCode still holds the last record read, so it is reset when no record matched.
			if( out == null ) varCode = -1 ;
		}
		if( pVarCode != null && pVarCode.length > 0 ) pVarCode[0] = varCode ;
		return out ;
	}
	//  コードを指定して取得する。重複があればインデックス若い側のみ返す
	public byte [] getRawVarDataFindType( int findCode ) {
		byte [] out = null ;
		int [] varCode = new int[1] ;
		// Each pass walks again from the first record and stops at the first matching code or at
		// the first null.
		for( int i = 0 ; (out=getRawVarDataWithIndex( i, varCode )) != null && findCode != varCode[0] ; i++ ) ;
		return out ;
	}


	//	暗号証明書の認証PINコードを取り出す
	public byte [] GetPinCode(){
		// Returns a copy of the 16 bytes that the constructor fills from mInitData.
		if( 32 <= _packet.length ) {
			byte [] out = new byte[16] ;
			System.arraycopy( _packet , 16 , out , 0 , 16 ) ;
			return out ;
		}
		return null ;
	}

	//	次のレコードを列挙する
	private int _FindNextRawData( byte[] p , int ofs ) {
		// Gives the next record's offset only if 4 bytes for its head still fit, and -1 otherwise,
		// which ends the callers' loops. For example, with p.length 46 and records at 32 (length
		// 8) and 40 (length 6), it returns 40 and then -1, since 46 > 42.
		if( ofs <= p.length-4 ) {
			int len = ((int)p[ofs] << 8) | (p[ofs+1] & 0xff) ;
			len &= 0x0ffff ;
			if( (ofs + len) <= p.length-4 ) {
				return ofs + len ;
			}
		}
		return -1 ;
	}

	//	暗号化されたパケットを読む。RSA で暗号化されたレコードは復号して展開する
	public int importEncryptedPacket ( byte [] buf , rl3CipherRsa iRsa ) {
		if( buf == null || iRsa == null ){
			return -1 ;
		}

		// If buf fails the check, cer keeps its empty default packet and no records are copied.
		rl3Cert cer = new rl3Cert( ) ;
		cer.importScrambledPacket( buf ) ;
		// Only the 32-byte head is kept, with bytes 8–9 cleared, the length reset to 32 and a new
		// CRC, so appendData can rebuild the record list.
		_packet = Arrays.copyOfRange( cer._packet , 0 , 32 ) ;
		_packet[ 8] = 0 ;
		_packet[ 9] = 0 ;
		// ヘッダ部にパケットサイズを設定
		_packet[12] = (byte)(_packet.length >>  8) ;
		_packet[13] = (byte)(_packet.length >>  0) ;
		int crc = rl3Cipher.crc16( _packet , 0 , 14 ) ;
		// ヘッダ部の CRC コードを更新
		_packet[14] = (byte)(crc >> 8) ;
		_packet[15] = (byte)(crc) ;


		//  ヘッダの後、32バイトから各レコードで処理する
		for( int ofs = 32 ; 32 <= ofs && ofs <= cer._packet.length-4 ; ofs = cer._FindNextRawData( cer._packet , ofs ) ) {
			int len = ((int)(cer._packet[ofs  ] << 8) | (cer._packet[ofs+1] & 0xff)) & 0xffff ;	// Javaは符号無し型が無いのでマスクする
			int cod = ((int)(cer._packet[ofs+2] << 8) | (cer._packet[ofs+3] & 0xff)) & 0xffff ;	// Javaは符号無し型が無いのでマスクする

			// The plaintext of an encrypted record is itself a run of records starting at offset
			// 0. Each of those is appended, giving a flat packet without the wrapper, while other
			// records are copied as they are.
			if( cod == RL3_CERT_RES_ENCRYPT_SEC ) {
				//	暗号化されたレコードは RSA で復号する
				byte [] dec = iRsa.decrypt( Arrays.copyOfRange( cer._packet , ofs+4 , ofs+len ) ) ;

				//	復号データ内のレコードを列挙して追加する
				for( int decOfs = 0 ; decOfs >= 0 ; decOfs = cer._FindNextRawData( dec , decOfs ) ) {
					int bufLen = ((int)(dec[decOfs] << 8) | (dec[decOfs+1] & 0xff)) & 0xffff ;	// Javaは符号無し型が無いのでマスクする
					int bufCod = ((int)(dec[decOfs+2] << 8) | (dec[decOfs+3] & 0xff)) & 0xffff ;	// Javaは符号無し型が無いのでマスクする

					appendData( bufCod , Arrays.copyOfRange( dec , decOfs+4 , decOfs+bufLen ) ) ;
				}
			}
			else {
				appendData( cod , Arrays.copyOfRange( cer._packet , ofs+4 , ofs+len ) ) ;
			}
		}

		return _packet.length ;
	}

}
