/*
 * Runs the client side of a handshake: it builds a request packet holding an RSA public key, the
 * requested cipher mode and optional hashed credentials, then checks the reply and derives a
 * 16-byte key and 16-byte IV from it. A key size of at least 1024 bits selects client mode and
 * creates an rl3CipherRsa whose public key goes into the request; below that the instance is in
 * server mode and the handshake methods return null or -1. HandshakeReqMk must run before
 * HandshakeResPs with the same rl3CipherSessionParam, since it stores there the credential hashes
 * and auth flag that the reply check and key derivation read.
 */
package jp.co.wellavio.touclientlibrary.cipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class rl3Auth {
    
    /**
     * Connection modes are single bits that can be OR-ed; the constructor's default
     * PINCHECK|CIPHER|AUTH is 14.
     */
    public static final int RL3_CONN_MODE_unknown = 0;
    public static final int RL3_CONN_MODE_LEGACY = 1;
    public static final int RL3_CONN_MODE_PINCHECK = 2;
    public static final int RL3_CONN_MODE_CIPHER = 4;
    public static final int RL3_CONN_MODE_AUTH = 8;
    public static final int RL3_CONN_MODE_RELAY = 256;
    public static final int RL3_AUTH_MODE_unknown = 0;
    public static final int RL3_AUTH_MODE_HASHEDUSERPASS = 1;
    public static final int RL3_AUTH_CALLBACK_OP_unknown = 0;
    public static final int RL3_AUTH_CALLBACK_OP_GETPASSHASH = 16;

    /**
     * Set by the constructor from the key size; only 0 and 1 are assigned.
     */
    protected int _isClientMode = -1; // -1=未初期化, 0=non-CLIENT, 1=CLIENT

    /** 接続毎の認証時PINコード（16ﾊﾞｲﾄ） */
    protected byte[] _pinCode = new byte[16];
    
    /** RSA-AES-PINCODE */
    protected rl3CipherRsa _rl3Rsa = null;
    
    /** 本機認証用RSA公開鍵（生鍵データ） */
    protected byte[] _mbkRsaPub = null;

    /** 接続要求による接続OPENモード：RL3_CONN_MODE_xxx */
    protected int _modeConnect = RL3_CONN_MODE_unknown;
    
    /** アプリケーションが望む暗号化のモード：CipherMode  */
    protected int _modeCipher = RL3_CONN_MODE_unknown;
    
    /** 認証方式のモード：AuthenticationMode */
    protected int _modeAuth = RL3_CONN_MODE_unknown;
    
    /** 接続要求による接続OPENモードが不許可である場合に立つ必須標識 bit:0x01 で先方PINｺｰﾄﾞ未対応（暗号化なし） */
    protected int _rejectConnect = RL3_CONN_MODE_unknown;
    
    /** アプリケーションが望む暗号化のモードが不許可である場合に立つ必須標識  */
    protected int _rejectCipher = RL3_CONN_MODE_unknown;
    
    /** 認証方式のモードが不許可である場合に立つ必須標識 */
    protected int _rejectAuth = RL3_AUTH_MODE_unknown;

    
    public rl3Auth(int nKeyBits, byte[] pinBuf, int nModeConnect, int nModeCipher, int nModeAuth, int nRejectConnect, int nRejectCipher, int nRejectAuth) {
        // Copies exactly 16 bytes; a shorter pinBuf makes arraycopy throw, and extra bytes are
        // ignored.
        System.arraycopy(pinBuf, 0, this._pinCode, 0, this._pinCode.length);
        // 未設定(-1)の場合はPINチェック・暗号化・認証の各モード
        this._modeConnect = ((-1 == nModeConnect) ? (RL3_CONN_MODE_PINCHECK | RL3_CONN_MODE_CIPHER | RL3_CONN_MODE_AUTH) : nModeConnect);
        // 暗号化モード未設定の場合は暗号有り
        this._modeCipher = ((-1 == nModeCipher) ? 4 : nModeCipher);
        this._modeAuth = ((-1 == nModeAuth) ? RL3_AUTH_MODE_HASHEDUSERPASS : nModeAuth);
        // Reject flags have no -1 default and are stored as passed.
        this._rejectConnect = nRejectConnect;
        this._rejectCipher = nRejectCipher;
        this._rejectAuth = nRejectAuth;

        if (nKeyBits >= 1024) {
            this._isClientMode = 1; 
            this._rl3Rsa = new rl3CipherRsa(nKeyBits);
            this._mbkRsaPub = this._rl3Rsa.getPublicKeyBits();
        } else {
            // 自身がサーバーとしてのモード
            this._isClientMode = 0;
        }
    }
    
    protected void finalize() throws Throwable {
        this._pinCode = null;
        this._rl3Rsa = null;
        this._mbkRsaPub = null;
        super.finalize();
    }
    
    /**
     * 許容される接続要求による接続OPENモードを取得します<br/>
     * @return このセッションでの接続要求による接続OPENモード
     */
    public int getModeConnect() {
        return this._modeConnect;
    }

    /**
     * このセッションで設定される暗号化のモードを取得します<br/>
     * @return CipherMode
     */
    public int getModeCipher() {
        return this._modeCipher;
    }
    
    /**
     * 認証方式のモードを取得します<br/>
     * @return AuthenticationMode
     */
    public int getModeAuth() {
        return this._modeAuth;
    }

    /**
     * 接続要求(Client->Server)のパケット作成
     * @param sessionParam 暗号化ver2の暗号パラメータ
     * @param szUser ユーザー名
     * @param szPass パスワード
     * @return 作成したデータ
     */
    public byte[] HandshakeReqMk(rl3CipherSessionParam sessionParam, String szUser, String szPass) {
        byte[] outBuff = null;

        // 自身がサーバーとしてのモードの場合、nullが返る。
        // !(this._isClientMode != 0) )の意味は、_isClientModeが0の場合
        if (this._isClientMode == 0) return null;

        byte[] userTmp[] = { null };
        byte[] passTmp[] = { null };

        // The do/while(false) block lets each failed check break out to the single return, leaving
        // outBuff null.
        do {
            // クライアント側の暗号化の必要がない場合
            if ((this._modeCipher == 0) && (this._modeAuth == RL3_AUTH_MODE_unknown)) {
                sessionParam._cipherMode = Integer.MIN_VALUE;
                outBuff = new byte[0];
                break;
            }
            // 自分自身の公開鍵がnullの場合も暗号化不可とする
            if ((this._mbkRsaPub == null) || (this._mbkRsaPub.length <= 0)) break;
            
            // 証明書データの作成（RSA公開鍵）
            rl3Cert oNew = new rl3Cert(0, this._pinCode);
            oNew.appendData(1, this._mbkRsaPub);
            
            // 暗号化モードの設定
            byte[] cipherMode = new byte[4];
            // Written big-endian, e.g. mode 4 becomes {0, 0, 0, 4}.
            cipherMode[0] = (byte)((this._modeCipher >> 24) & 255);
            cipherMode[1]= (byte)((this._modeCipher >> 16) & 255);
            cipherMode[2] = (byte)((this._modeCipher >> 8) & 255);
            cipherMode[3] = (byte)((this._modeCipher >> 0) & 255);
            oNew.appendData(769, cipherMode);
            
            // 必要に応じて、認証の情報を設定する。
            int isUserAuth = 0;
            // Credentials are added only when a user name is given; a null password is hashed as
            // empty input, and the entries go in only if both SHA-256 hashes and the HMAC are 32
            // bytes.
            if (szUser != null) {
                byte[] hmacBuf = new byte[32];
                userTmp[0] = rl3Cipher.sha256( (szUser != null) ? szUser.getBytes(StandardCharsets.UTF_8) : new byte[0] );
                passTmp[0] = rl3Cipher.sha256( (szPass != null) ? szPass.getBytes(StandardCharsets.UTF_8) : new byte[0] );
                if (32 == userTmp[0].length && 32 == passTmp[0].length
                        && 32 == rl3Cipher.hmac256(passTmp[0], 0, passTmp[0].length, userTmp[0], 0, userTmp[0].length, hmacBuf, 0)) {
                    oNew.appendData(257, userTmp[0]);
                    oNew.appendData(258, hmacBuf);
                    isUserAuth = 1; // ユーザー・パスワードのハッシュ値を埋め込む
                }
            }
            
            // クライアントからサーバーへ送信するためにバッファ生成
            if (userTmp[0] == null) {
                userTmp[0] = new byte[32];
            }
            if (passTmp[0] == null) {
                // パスワード未設定の場合は0で埋める
                passTmp[0] = new byte[32];
            }
            byte[] randBytes = rl3Cipher.rand_bytes(2);
            outBuff = oNew.exportScrambledPacket((randBytes[0] << 8) | randBytes[1]);
            // A null or empty export returns without updating sessionParam.
            if ((outBuff == null) || (outBuff.length <= 0)) break;

            // ユーザー・パスワード以外の暗号化に必要なパラメータを設定する。
            if (sessionParam != null) {
                sessionParam._isUserAuth = isUserAuth;
                System.arraycopy(userTmp[0], 0, sessionParam._sha256user, 0, sessionParam._sha256user.length);
                System.arraycopy(passTmp[0], 0, sessionParam._sha256pass, 0, sessionParam._sha256pass.length);
            }
        } while(false);

        return outBuff;
    }

    /**
     * 接続応答のパケット受信
     * @param sessionParam 暗号化ver2の暗号パラメータ
     * @param rawpkt 受信したパケットデータ
     * @param isCacheRsaOnly Rsaデータのみキャッシュ設定するか
     * @return パケットの検査結果　負の場合は失敗
     */
    public int HandshakeResPs(rl3CipherSessionParam sessionParam, byte[] rawpkt, boolean isCacheRsaOnly) {
        int cipherMode = -1;

        // 自身がサーバーとしてのモードの場合、-1が返る。
        // !(this._isClientMode != 0) )の意味は、_isClientModeが0の場合
        if (this._isClientMode == 0)return -1;

        // A failed check breaks out and returns cipherMode as it stands at that point.
        do {
            // パケット検査
            rl3Cert oNew = new rl3Cert();
            // The checkBufferEx value becomes the return value and decides whether credentials are
            // checked and keys derived; it must lie between 0 and rawpkt.length.
            cipherMode = rl3Cert.checkBufferEx(rawpkt, 1);
            if (cipherMode < 0 || cipherMode > rawpkt.length) break;

            // The packet is opened with the same rl3CipherRsa whose public key went into the
            // request.
            if (oNew.importEncryptedPacket(rawpkt, this._rl3Rsa) <= 0) break;
            
            // 要素の検索・取得
            byte[] userTmp = oNew.getRawVarDataFindType(16897);
            byte[] sha256user = oNew.getRawVarDataFindType(16898);

            if (userTmp == null) break;
            
            // ユーザー・パスワードの検証
            if ((cipherMode > 0) && (sessionParam._isUserAuth != 0)) {
                byte[] hmacBuf = new byte[32];

                if ((sha256user != null) && (32 == sha256user.length)
                        && (32 == rl3Cipher.hmac256(sessionParam._sha256pass,0,sessionParam._sha256pass.length, userTmp,0,userTmp.length, hmacBuf,0))
                        && Arrays.equals(sha256user,hmacBuf)) {
                    sessionParam._flgStatus |= 4;
                } else {
                    cipherMode = -1;
                    break;
                }
            }
            
            // A zero cipherMode returns 0 with no key or IV set.
            if (cipherMode <= 0) break;

            // 暗号鍵生成
            byte[] generalKeyIV = new byte[this._pinCode.length + userTmp.length + sessionParam._sha256user.length + sessionParam._sha256pass.length];
            
            System.arraycopy(this._pinCode, 0, generalKeyIV, 0, this._pinCode.length);
            System.arraycopy(userTmp, 0, generalKeyIV, this._pinCode.length, userTmp.length);
            
            
            int nPacketLen = this._pinCode.length + userTmp.length;
            if (sessionParam._isUserAuth != 0) {
                System.arraycopy(sessionParam._sha256user, 0, generalKeyIV, nPacketLen, sessionParam._sha256user.length);
                nPacketLen = nPacketLen + sessionParam._sha256user.length;
                System.arraycopy(sessionParam._sha256pass, 0, generalKeyIV, nPacketLen, sessionParam._sha256pass.length);
                nPacketLen = nPacketLen + sessionParam._sha256pass.length;
            }

            byte[] sha256KeyIV = rl3Cipher.sha256(Arrays.copyOfRange(generalKeyIV, 0, nPacketLen));
            // KeyIVのチェック
            if ((sha256KeyIV == null) || (32 != sha256KeyIV.length)) {
                cipherMode = -1;
                break;
            }

            // The session mode comes from this instance's requested cipher mode, not from the
            // value returned.
            sessionParam._cipherMode = this._modeCipher;
            sessionParam._lenKey = 16;
            sessionParam._lenIv = 16;
            
            // The 32-byte digest is split: bytes 0-15 form the key and 16-31 the IV.
            System.arraycopy(sha256KeyIV, 0, sessionParam._ptrKey, 0, sessionParam._lenKey);
            System.arraycopy(sha256KeyIV, 16, sessionParam._ptrIv, 0, sessionParam._lenIv);
        } while(false);

        return cipherMode;
    }

    /**
     * ユーザー認証要求(Server->Client)のパケット受信、ユーザー認証応答(Client->Server)のパケット作成
     * @param sessionParam 暗号化ver2の暗号パラメータ
     * @param rawpkt 受信したパケットデータ
     * @param isCacheRsaOnly Rsaデータのみキャッシュ設定するか
     * @return 常にnull
     */
    public byte[] HandshakeReqPsResMk(rl3CipherSessionParam sessionParam, byte[] rawpkt, boolean isCacheRsaOnly) {
        // Ignores its arguments and returns null in both client and server mode.
        return null;
    }
}
