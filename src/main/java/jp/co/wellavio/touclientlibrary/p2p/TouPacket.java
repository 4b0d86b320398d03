/*
 * Builds, serializes, parses and encrypts packets of the P2P protocol: a 34-byte big-endian header
 * followed by a variable-length payload. Static factories fill the header fields for each packet
 * type, and several of them pass the payload through encryption, which XORs it with a 16-byte key
 * after adding padding and rewrites the length to the padded size. createPacketData turns a packet
 * into bytes for sending, and setPacketData fills one from a received buffer; decryption then
 * reverses the XOR and strips the padding. Data requests also carry an MD5 digest of the payload,
 * computed after encryption, in the header's 16-byte checksum slot.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * P2Pパケットデータクラス。
 *
 */
public class TouPacket {

    //------------------------------------------------------------------------
    // 共通定数
    //------------------------------------------------------------------------
    /** パケット最大サイズ。 */
    protected static final int TOU_PACKET_DATA_MAX = 1024;

    /** ヘッダーサイズ。 34 = 2 + 2 + 1 + 1 + 2 + 4 + 4 + 16 + 1 + 1 */
    protected static final int TOU_PACKET_HEADER_SIZE = 34;

    /** 暗号／復号化タイプ。暗号化なし。 */
    protected static final short TOU_PACKET_ENCRYPTION_TYPE_NONE = 0;
    /** 暗号／復号化タイプ。 XOR。 */
    protected static final short TOU_PACKET_ENCRYPTION_TYPE_XOR = 1;

    /** 接続種別。 */
    protected static final byte TOU_PACKET_CONNECT_TYPE_P2P = 0;

    //------------------------------------------------------------------------
    // パケット種別定数。
    //------------------------------------------------------------------------
    /** パケット種別。 環境整備リクエスト。 */
    protected static final short TOU_PACKET_TYPE_PUNCHING_REQ = 0x0001;
    /** パケット種別。 環境整備レスポンス。 */
    protected static final short TOU_PACKET_TYPE_PUNCHING_RES = 0x0002;
    /** パケット種別。 オープンリクエスト。 */
    protected static final short TOU_PACKET_TYPE_OPEN_REQ = 0x0003;
    /** パケット種別。 オープンレスポンス。 */
    protected static final short TOU_PACKET_TYPE_OPEN_RES = 0x0004;
    /** パケット種別。 データリクエスト。 */
    protected static final short TOU_PACKET_TYPE_DATA_REQ = 0x0005;
    /** パケット種別。 データレスポンス。 */
    protected static final short TOU_PACKET_TYPE_DATA_RES = 0x0006;
    /** パケット種別。 クローズリクエスト。 */
    protected static final short TOU_PACKET_TYPE_CLOSE_REQ = 0x0007;
    /** パケット種別。 クローズレスポンス。 */
    protected static final short TOU_PACKET_TYPE_CLOSE_RES = 0x0008;
    /** パケット種別。 アンバンドルリクエスト。 */
    protected static final short TOU_PACKET_TYPE_UNBUNDLE_REQ = 0x0009;
    /** パケット種別。 アンバンドルレスポンス。 */
    protected static final short TOU_PACKET_TYPE_UNBUNDLE_RES = 0x000a;
    /** パケット種別。 コントロールリクエスト。 */
    protected static final short TOU_PACKET_TYPE_CONTROL_REQ = (short)0xFFFE;
    /** パケット種別。 コントロールレスポンス。 */
    protected static final short TOU_PACKET_TYPE_CONTROL_RES = (short)0xFFFF;

    //------------------------------------------------------------------------
    // リクエストパケット用定数。
    //------------------------------------------------------------------------
    /** [OPEN-REQ] IPv4 リクエスト時の DATA 要素長 */
    protected static final int TOU_PACKET_OPNE_REQ_IPv4DATA_LEN = 0x08;
    /** [OPEN-REQ] IPv6 リクエスト時の DATA 要素長 */
    protected static final int TOU_PACKET_OPNE_REQ_IPv6DATA_LEN = 0x14;

    /** [OPEN-REQ] パラメータタイプ用定数。IPv4。 */
    protected static final short TOU_PACKET_PARAM_TYPE_IPV4 = 0x0000;
    /** [OPEN-REQ] パラメータタイプ用定数。IPv6。 */
    protected static final short TOU_PACKET_PARAM_TYPE_IPV6 = 0x0001;

    //-----------------------------------------------------------------------
    // コントロールパケット用定数。
    //-----------------------------------------------------------------------
    /** コントロールパケットコマンドコード Keep-Alive。 */
    protected static final short TOU_COMMAND_CODE_KEEP_ALIVE = 100;


    /** ヘッダ要素：パケット種別。 */
    protected short _packetType;
    /** ヘッダ要素：パケット長。 */
    protected volatile short _length;
    /** ヘッダ要素：バンドル番号。 */
    protected short _bundleNo;
    /** ヘッダ要素：接続番号。 */
    protected short _connectionNo;
    /** ヘッダ要素：パケット番号。 */
    protected int _packetNo;
    /** ヘッダ要素：シーケンス番号。 */
    protected int _sequenceNo;
    /** ヘッダ要素：暗号化方式。 */
    protected byte _encryptionType;
    /** ヘッダ要素：接続種別。 */
    protected byte _connectType;

    /** チェックサム。 */
    protected volatile byte[] _checkSum;
    /** パケットデータ。 */
    protected volatile byte[] _packetData;


    @Override
    public String toString() {
        // Only header fields are printed, in hex apart from the two type bytes; the checksum and
        // payload are left out.
        return String.format("{pt=%04xh,l=%04xh,b=%04xh,cn=%02xh,pn=%04xh,sq=%04xh,et=%d,ct=%d}",
                this._packetType, this._length, this._bundleNo, this._connectionNo, this._packetNo,
                this._sequenceNo, this._encryptionType, this._connectType);
    }


    /**
     * 環境整備リクエストパケット生成(特殊用)。
     * @param bundleNo バンドル番号。
     * @param bundleCnt バンドル数。
     * @param bundles バンドルデータ。
     * @return 環境整備リクエストパケット生成。
     */
    public static TouPacket createPunchingRequestPacket(short bundleNo, int bundleCnt, byte[] bundles) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_PUNCHING_REQ;
        // With null bundles the length is 0 and the payload stays null, so createPacketData writes
        // only the header.
        packet._length = (short)((null != bundles) ? bundles.length : 0);
        packet._bundleNo = bundleNo;
        packet._connectionNo = 0;
        // In this request the packet-number slot carries the bundle count, not a packet number.
        packet._packetNo = bundleCnt;
        // No encryption is applied here, and the encryption-type byte stays 0.
        packet._sequenceNo = 0;
        packet._packetData = bundles;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;
        return packet;
    }
    /**
     * 環境整備リクエストパケット生成(特殊用)。
     * @param bundleNo バンドル番号。
     * @param packetNo パケット番号。
     * @return 環境整備リクエストパケット生成。
     */
    public static TouPacket createPunchingRequestPacket(short bundleNo, int packetNo) {
        // The packetNo argument is passed as bundleCnt, so it lands in the same packet-number
        // field, with no payload.
        return createPunchingRequestPacket(bundleNo, packetNo, null);
    }

    /**
     * 接続リクエストパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @param paramPort ポート番号。
     * @param paramType パラメータタイプ。
     * @param paramIp IPアドレス。
     * @param encryptType 暗号化タイプ。暗号化なし/XOR
     * @param symmetricKeyBytes 共通鍵。
     * @param data オプションデータ。
     * @return 接続リクエストパケット生成。
     */
    public static TouPacket createOpenRequestPacket(short bundleNo, short connectionNo, int packetNo,
                                                    short paramPort, short paramType, byte[] paramIp,
                                                    byte encryptType, byte[] symmetricKeyBytes, byte[] data) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_OPEN_REQ;
        // The fixed part is 2 bytes of type plus 2 of port plus the address, so 8 for IPv4 (4-byte
        // address) and 20 for any other type (16-byte address); for example, IPv4 with 5 bytes of
        // option data gives a length of 13.
        packet._length = (short)(((paramType == TOU_PACKET_PARAM_TYPE_IPV4) ? TOU_PACKET_OPNE_REQ_IPv4DATA_LEN : TOU_PACKET_OPNE_REQ_IPv6DATA_LEN) + ((null != data) ? data.length : 0));
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;
        packet._encryptionType = encryptType;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;
        // [DATA] を構築。
        packet._packetData = new byte[packet._length];
        Arrays.fill(packet._packetData, (byte)0x00);

        int idx = 0;
        // The parameter type and the port are written big-endian, high byte first.
        packet._packetData[idx++] = (byte)((paramType >> 8) & 0xff);
        packet._packetData[idx++] = (byte)(paramType & 0xff);
        packet._packetData[idx++] = (byte)((paramPort >> 8) & 0xff);
        packet._packetData[idx++] = (byte)(paramPort & 0xff);

        // The address is copied only when its length matches the type (4 for IPv4, 16 otherwise);
        // if not, idx stays at 4, so option data starts right after the port and the trailing
        // address-sized bytes stay zero.
        if (paramType == TOU_PACKET_PARAM_TYPE_IPV4 && 4 == paramIp.length) {
            for (int i=0; i<paramIp.length; i++) {
                packet._packetData[idx++] = paramIp[i];
            }
        }
        if (paramType != TOU_PACKET_PARAM_TYPE_IPV4 && 16 == paramIp.length) {
            for (int i=0; i<paramIp.length; i++) {
                packet._packetData[idx++] = paramIp[i];
            }
        }
        if (null != data) {
            System.arraycopy(data, 0, packet._packetData, idx, data.length);
            idx += data.length;
        }

        // 暗号化処理。
        packet.encryption(symmetricKeyBytes);

        return packet;
    }


    /**
     * データリクエストパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @param seqNo シーケンス番号。
     * @param data データ。
     * @param encryptType 暗号化モード
     * @param symmetricKey 共通鍵。
     * @return データリクエストパケット、ないしnull。
     */
    public static TouPacket createDataRequestPacket(short bundleNo, short connectionNo, int packetNo, int seqNo,
                                                    byte[] data, byte encryptType, byte[] symmetricKey) {
        // Empty or null data gives no packet, so callers must handle null.
        if (null == data || 0 == data.length) {
            return null;
        }
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_DATA_REQ;
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;
        packet._sequenceNo = seqNo;
        packet._encryptionType = encryptType;
        // This length is the plain size; when encryption runs it is overwritten with the padded
        // size, and the caller's array is left untouched because encryption builds a new one.
        packet._length = (short)data.length;
        packet._packetData = data;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;

        if (encryptType != TOU_PACKET_ENCRYPTION_TYPE_NONE) {
            // 暗号化処理。
            packet.encryption(symmetricKey);
        }

        // チェックサム(MD5ダイジェスト値)を計算。暗号化処理後のデータを使う。
        try {
            // The MD5 digest is always 16 bytes, which is the size createPacketData requires
            // before it writes a checksum instead of zeros.
            MessageDigest md = MessageDigest.getInstance("MD5");
            packet._checkSum = md.digest(packet._packetData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The checksum stays null only if MD5 was unavailable, and then no packet is returned.
        if (null == packet._checkSum) {
            return null;
        }

        return packet;
    }


    /**
     * データレスポンスパケット生成(from データリクエストパケット)。
     * @param pktReq データリクエストパケット。
     * @param errorCode エラーコード。
     * @param encryptType 暗号化モード。
     * @param symmetricKey 共通鍵。
     * @return データレスポンスパケット、ないしnull。
     */
    public static TouPacket createDataResponcePacketWithPacket(TouPacket pktReq, short errorCode, byte encryptType, byte[] symmetricKey) {
        if (null == pktReq) {
            return null;
        }
        byte[] bvals = new byte[2];
        // The error code becomes a 2-byte big-endian payload; for example, 0x0102 is written as 01
        // 02.
        bvals[0] = (byte)((errorCode >> 8) & 0xff);
        bvals[1] = (byte)(errorCode & 0xff);

        TouPacket pktRes = new TouPacket();
        pktRes._packetType = TOU_PACKET_TYPE_DATA_RES;
        pktRes._bundleNo = pktReq._bundleNo;
        pktRes._connectionNo = pktReq._connectionNo;
        pktRes._packetNo = pktReq._packetNo;   // リクエストと同じ。
        // The sequence number is copied from the request along with the bundle, connection and
        // packet numbers.
        pktRes._sequenceNo = pktReq._sequenceNo;
        pktRes._encryptionType = encryptType;
        pktRes._length = (short)bvals.length;
        pktRes._connectType = TOU_PACKET_CONNECT_TYPE_P2P;
        pktRes._packetData = bvals;
        pktRes._length = (short)pktRes._packetData.length;

        // 暗号化処理。
        pktRes.encryption(symmetricKey);

        return pktRes;
    }

    /**
     * クローズリクエストパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @return クローズリクエストパケット、ないしnull。
     */
    public static TouPacket createCloseRequestPacket(short bundleNo, short connectionNo, int packetNo) {
        // No payload, encryption type or checksum is set, so the length is 0 and the packet
        // serializes as a bare header; the connect type's default 0 equals the P2P constant.
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_CLOSE_REQ;
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;

        return packet;
    }


    /**
     * クローズリクエストパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @param sequenceNo シーケンス番号。
     * @return クローズリクエストパケット、ないしnull。
     */
    public static TouPacket createCloseRequestPacket(short bundleNo, short connectionNo, int packetNo, int sequenceNo) {
        // Same as the three-argument form, but it also sets the sequence number.
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_CLOSE_REQ;
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;
        packet._sequenceNo = sequenceNo;

        return packet;
    }

    /**
     * クローズレスポンスパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @param res 結果コード。
     * @param encryptType 暗号化タイプ。
     * @param symmetricKeyBytes 共通鍵。
     * @return クローズレスポンスパケット、ないしnull。
     */
    public static TouPacket createCloseResponsePacket(short bundleNo, short connectionNo, int packetNo, int res,
                                                      byte encryptType, byte[] symmetricKeyBytes) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_CLOSE_RES;
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;
        packet._encryptionType = encryptType;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;

        // Only the low 16 bits of res are kept, big-endian; for example, 70000 (0x11170) becomes
        // 11 70.
        packet._packetData = new byte[2];
        packet._packetData[0] = (byte)((res >> 8) & 0xff);
        packet._packetData[1] = (byte)(res & 0xff);
        packet._length = 2;

        // 暗号化処理。
        packet.encryption(symmetricKeyBytes);

        return packet;
    }

    /**
     * クローズレスポンスパケット生成。
     * @param bundleNo バンドル番号。
     * @param connectionNo 接続番号。
     * @param packetNo パケット番号。
     * @param res 結果コード。
     * @param encryptType 暗号化タイプ。
     * @param symmetricKeyBytes 共通鍵。
     * @param sequenceNo シーケンス番号。
     * @return クローズレスポンスパケット、ないしnull。
     */
    public static TouPacket createCloseResponsePacket(short bundleNo, short connectionNo, int packetNo, int res,
                                                      byte encryptType, byte[] symmetricKeyBytes, int sequenceNo) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_CLOSE_RES;
        packet._bundleNo = bundleNo;
        packet._connectionNo = connectionNo;
        packet._packetNo = packetNo;
        packet._encryptionType = encryptType;
        packet._sequenceNo = sequenceNo;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;

        // Same payload as the six-argument form; only the sequence number differs.
        packet._packetData = new byte[2];
        packet._packetData[0] = (byte)((res >> 8) & 0xff);
        packet._packetData[1] = (byte)(res & 0xff);
        packet._length = 2;

        // 暗号化処理。
        packet.encryption(symmetricKeyBytes);

        return packet;
    }


    /**
     * アンバンドルリクエストパケット生成。
     * @param bundleNo バンドル番号。
     * @param packetNo パケット番号。
     * @return アンバンドルリクエストパケット、ないしnull。
     */
    public static TouPacket createUnBundleRequestPacket(short bundleNo, int packetNo) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_UNBUNDLE_REQ;
        packet._bundleNo = bundleNo;
        packet._packetNo = packetNo;
        // The connection number stays 0 because an unbundle request covers the whole bundle.
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;
        return packet;
    }

    /**
     * アンバンドルレスポンスパケット生成。
     * @param bundleNo バンドル番号。
     * @param packetNo パケット番号。
     * @param res 結果コード。
     * @param encryptType 暗号化タイプ。
     * @param symmetricKeyBytes 共通鍵。
     * @return アンバンドルレスポンスパケット、ないしnull。
     */
    public static TouPacket createUnBundleResponsePacket(short bundleNo, int packetNo, int res, byte encryptType, byte[] symmetricKeyBytes) {
        TouPacket packet = new TouPacket();
        packet._packetType = TOU_PACKET_TYPE_UNBUNDLE_RES;
        packet._bundleNo = bundleNo;
        packet._packetNo = packetNo;
        packet._encryptionType = encryptType;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;

        // The result code is truncated to 2 big-endian bytes, as in the close response.
        packet._packetData = new byte[2];
        packet._packetData[0] = (byte)((res >> 8) & 0xff);
        packet._packetData[1] = (byte)(res & 0xff);
        packet._length = 2;

        // 暗号化処理。
        packet.encryption(symmetricKeyBytes);

        return packet;
    }


    /**
     * Keep-Alive パケット生成。
     * @param packetNo パケット番号。
     * @param encryptType 暗号化タイプ。
     * @param symmetricKeyBytes 共通鍵。
     * @return Keep-Alive パケット、ないしnull。
     */
    public static TouPacket createKeepAliveRequestPacket(int packetNo, byte encryptType, byte[] symmetricKeyBytes) {
        TouPacket packet = new TouPacket();
        // The bundle and connection numbers stay 0, so this packet is not tied to any connection.
        packet._packetType = TOU_PACKET_TYPE_CONTROL_REQ;
        packet._packetNo = packetNo;
        packet._encryptionType = encryptType;
        packet._connectType = TOU_PACKET_CONNECT_TYPE_P2P;

        packet._packetData = new byte[2];
        packet._packetData[0] = (byte)0x00;
        // The payload is the 16-bit command code 100, written as 00 64.
        packet._packetData[1] = (byte)(TOU_COMMAND_CODE_KEEP_ALIVE);
        packet._length = 2;

        // 暗号化処理。
        packet.encryption(symmetricKeyBytes);

        return packet;
    }








    /**
     * バイナリデータを生成して返す。 送信用。
     * @return バイナリデータ。
     */
    public ByteBuffer createPacketData() {
        // A nonzero length needs at least that many payload bytes; otherwise the packet is treated
        // as malformed and null is returned.
        if (0 != this._length) {
            // 長さが 0 でないのに データがない場合は異常データ。
            if (null == this._packetData || this._packetData.length < this._length) {
                return null;
            }
        }

        // The buffer holds the header, _length payload bytes and one extra byte that stays zero.
        ByteBuffer bb = ByteBuffer.allocate(TOU_PACKET_HEADER_SIZE + this._length + 1);
        Arrays.fill(bb.array(), (byte)0);
        bb.putShort(this._packetType);
        bb.putShort(this._length);
        // Only the low 8 bits of the bundle number fit in its 1-byte slot, and setPacketData reads
        // it back as 0 to 255; for example, 300 would go out as 44.
        bb.put((byte)this._bundleNo);
        bb.put((byte)0x00); // 予約。
        bb.putShort(this._connectionNo);
        bb.putInt(this._packetNo);
        bb.putInt(this._sequenceNo);

        // Any checksum that is not exactly 16 bytes, including none, is sent as 16 zero bytes to
        // keep the header at 34 bytes.
        if (null != this._checkSum && 16 == this._checkSum.length) {
            bb.put(this._checkSum);
        } else {
            byte[] checkSum16 = new byte[16];
            Arrays.fill(checkSum16, (byte)0);
            bb.put(checkSum16);
        }
        bb.put((byte)this._encryptionType);
        bb.put((byte)this._connectType);

        if (null != this._packetData) {
            bb.put(this._packetData);
        }
        // The buffer is returned without flip, with its position just past the last byte written.
        return bb;
    }

    /**
     * バイナリデータを受信データとしてセットする。 受信用。
     * @param buff バイナリデータ。
     * @param dataLen データ長。
     * @return 成功時 true。
     */
    public boolean setPacketData(byte[] buff, int dataLen) {
        // Anything shorter than a full header is rejected before any field is read.
        if (null == buff || dataLen < TOU_PACKET_HEADER_SIZE) {
            return false;
        }

        // ひとまず最低正常データ判定処理。
        ByteBuffer bb = ByteBuffer.wrap(buff, 0, dataLen);
        this._packetType = bb.getShort();
        this._length = bb.getShort();
        // A length of 0x8000 or more reads as a negative short and is rejected, as is one longer
        // than the bytes after the header; for example, with dataLen 40 a length of 6 passes and 7
        // fails.
        if (this._length < 0 || this._length > dataLen - TOU_PACKET_HEADER_SIZE) {
            return false;
        }
        // Masking with 0xff reads the bundle byte as unsigned, 0 to 255.
        this._bundleNo = (short)(bb.get() & 0xff);
        bb.get(); // 予約。
        this._connectionNo = bb.getShort();
        this._packetNo = bb.getInt();
        this._sequenceNo = bb.getInt();
        this._checkSum = new byte[16];
        Arrays.fill(this._checkSum, (byte)0);
        // The checksum is copied as received and is not checked against the payload here.
        bb.get(this._checkSum, 0, this._checkSum.length);
        this._encryptionType = bb.get();
        this._connectType = bb.get();

        this._packetData = new byte[this._length];
        Arrays.fill(this._packetData, (byte)0);
        // Exactly _length payload bytes are read; any bytes beyond header plus length in dataLen
        // are ignored.
        bb.get(this._packetData, 0, this._packetData.length);

        return true;
    }





    //-------------------------------------------------------------------------
    // 暗号化／復号化。
    //-------------------------------------------------------------------------
    /**
     * 暗号化処理。
     * @param symmetricKeyBytes 共通鍵。
     */
    protected void encryption(byte[] symmetricKeyBytes) {
        // Nothing changes when there is no payload, the type is 0 or there is no key; any nonzero
        // type gets the XOR treatment.
        if (null == this._packetData || 0 == this._encryptionType || null == symmetricKeyBytes) {
            // 暗号化しない。
            return;
        }
        // The key is used as a 16-byte cycle, so a key of any other length leaves the payload
        // unchanged.
        if (symmetricKeyBytes.length != 16) {
            return;
        }

        // とりあえず暗号化方式は XOR のみとする。
        int pad = (0 != (this._packetData.length % 16)) ? 16 - (this._packetData.length % 16) : 16;
        byte[] enc = new byte[this._packetData.length + pad];
        byte padval = (byte)(pad & 0xff);
        Arrays.fill(enc, padval);
        // 暗号化処理。
        for (int i=0; i<this._packetData.length; i++) {
            enc[i] = (byte)(this._packetData[i] ^ symmetricKeyBytes[i % 16]);
        }
        for (int i=this._packetData.length; i<enc.length; i++) {
            // Pad bytes are XORed with the key too, continuing the i % 16 key index, so decrypting
            // the whole block gives every pad byte back as the pad count.
            enc[i] ^= symmetricKeyBytes[i % 16];
        }

        this._packetData = enc;
        // The header length is set to the padded size, so the receiver reads the full ciphertext.
        this._length = (short)this._packetData.length;
    }

    /**
     * 復号化処理。
     * @param symmetricKeyBytes 共通鍵。
     */
    public void decryption(byte[] symmetricKeyBytes) {
        // Decryption runs only when the type equals the XOR constant, on a non-empty payload.
        if (null == this._packetData || 0 == this._packetData.length || TOU_PACKET_ENCRYPTION_TYPE_XOR != this._encryptionType) {
            // 復号化しない。
            return;
        }
        if (16 != symmetricKeyBytes.length) {
            // とりあえず XOR のみとする。
            return;
        }

        // 復号処理。
        byte[] dec = new byte[this._packetData.length];
        for (int i = 0; i < dec.length; i++) {
            dec[i] = (byte) (this._packetData[i] ^ symmetricKeyBytes[i % 16]);
        }
        // パディング復元処理。
        int pad = dec[dec.length - 1];
        int decSize = dec.length - pad;
        // If the pad count would leave no bytes, or is negative because the byte was 0x80 or
        // above, the ciphertext and its length are left as they were.
        if (0 < decSize && dec.length >= decSize) {
            byte[] dec2 = new byte[decSize];
            for (int i = 0; i < dec2.length; i++) {
                dec2[i] = dec[i];
            }
            this._packetData = dec2;
            this._length = (short) this._packetData.length;
        }
    }

}
