/*
 * Sends a UDP hole-punching request packet to the peer address held in the P2P info, retrying
 * until a reply arrives, then reads the peer's TCP link parameters out of that reply. punching
 * must run first: it stores the parsed reply in _receiveTouPacket, and every getter reads from
 * that field, returning 0 or null while it is unset. The socket comes from
 * TouClientCore._stunsocket when one exists, but it is closed and that static field cleared at the
 * end of every call.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;

/**
 * UDPホールパンチングのためのデータパケットを受信します。
 */
public class UdpHolePuncher {

	/** UDPホールパンチング依頼パケット要求で指定するインターフェースのポート番号 */
	protected int _bindPortNo;

	/** P2P接続の基本情報 */
	protected BrokerConnectP2pInfo _p2pInfo;

	/** UDPホールパンチング依頼パケット要求時に指定したバンドルNo */
	protected short _bundleNo;

	/** UDPホールパンチング依頼パケット要求時に指定するTCPパケットの最大サイズ */
	protected int _touPacketSize = 0;

	/** 相手ピアから受け取ったTOUパケット */
	protected TouPacket _receiveTouPacket = null;

	// 相手ピアから受け取ったTCマックスコネクションの値
	protected short _maxConnection;

	// 相手ピアから受け取ったマックスデータサイズの値
	protected short _maxDataSize;

	// TCP接続のパラメータタイプとTCP連携コネクション数のサイズ値
	protected final static int TCP_PARAMTYPE_AND_CONN_COUNT_SIZE = 4;

	// 受信データバッファサイズ最大値
	protected final static int PACKET_RECV_DATA_SIZE = 1058;


	/**
	 * コンストラクタ。
	 *
	 * @param bindPortNo UDPホールパンチング要求時にソケットを作成するバインド先のポート
	 * @param p2pInfo    ブローカ接続情報として取得したP2P接続情報
	 * @param bundleNo   要求パケット種別判別ID
	 * @param touPacketSize UDPホールパンチング確立の依頼時に自身が待ち受けるTCPヘッダ情報が有効な場合に指定するTCPパケットの最大サイズ
	 *                   負の場合はTCPヘッダ情報を使用しない
	 */
	public UdpHolePuncher(int bindPortNo, BrokerConnectP2pInfo p2pInfo, short bundleNo, int touPacketSize) {
		this._bindPortNo = bindPortNo;
		this._p2pInfo = p2pInfo;
		this._bundleNo = bundleNo;
		this._maxConnection = 0;
		this._maxDataSize = 0;

		// 16の倍数に切り上げるために、15を足してから マスク 0xFFF0 でビットAND
		if(touPacketSize > 0) {
			// Adds 15 and masks, so 1000 becomes 1015 (0x3F7), which becomes 0x3F0 = 1008; the
			// mask also keeps only the low 16 bits, which fit the two header bytes written in
			// punching, while zero and negative values pass unchanged.
			touPacketSize += 15;
			touPacketSize &= 0xFFF0;
		}
		this._touPacketSize = touPacketSize;
	}

	/**
	 * 指定したIPアドレス宛にUDPホールパンチング依頼パケットを送信し、応答を待ちます。<br>
	 * sendUdpRetryCountの回数分送信と受信待ちを繰り返し、UDPホールパンチング依頼パケットの応答を受信した時点で終了します。<br>
	 * 送信先と異なるアドレス・ポートからパケットを受信した場合は、以降の送信先をそのアドレスに変更します。<br>
	 * 送信エラー・受信タイムアウトの場合は次の回の送受信を継続し、それ以外のエラーの場合は失敗として終了します。
	 *
	 * @param sendUdpRetryCount      UDPデータ送信の最大回数。
	 * @param sendUdpInterval        UDPデータ受信待ちのタイムアウト(ミリ秒)。
	 * @return true : 正常, false : 異常
	 */
	public boolean punching(int sendUdpRetryCount, int sendUdpInterval) {
		// The same receive buffer is reused on every pass, so each reply overwrites the previous
		// one.
		byte[] recvData = new byte[PACKET_RECV_DATA_SIZE];
		int sendCounter = 0;
		DatagramSocket udpSocket = null;			//UDP送受信ソケット
		InetAddress sendTargetAddress = null;		//UDPパケット送信先アドレス
		ByteBuffer targetBuffer = null;				// 送信データ（ヘッダ含む）
		// The byte counter wraps from 127 to -128 after 128 sends.
		byte pactketSendCounter = 0;
		// UDPソケットの生成
		try {
			// TC処理とのソケット共通化
			if(TouClientCore._stunsocket != null){
				// The shared socket is closed in the finally block just like a socket created
				// here.
				udpSocket = TouClientCore._stunsocket;
			} else {
				udpSocket = new DatagramSocket(this._bindPortNo);
			}

			// 送信ヘッダデータを作成
			sendTargetAddress  = InetAddress.getByName(this._p2pInfo.getAddress());
			byte[] headerData = new byte[]{
					// TOUパケットフラグ
					(byte) 0xC0,
					0x00,
					0x00,
					// TOUヘッダ情報追加フラグ
					(byte) 0x80,
					// 追加ヘッダデータ
					0x7F,
					(byte) 0xFF
			};

			// A negative size clears bit 0x40 of the first flag byte (0xC0 becomes 0x80) and
			// writes 4, 0; a size of zero keeps the default 0x7F, 0xFF.
			if(_touPacketSize < 0){
				// TCPヘッダ追加情報をクリアする場合
				headerData[0] &= ~0x40;
				headerData[4] = 4;
				headerData[5] = 0;
			} else if(_touPacketSize > 0) {
				// TCPヘッダ追加データのパケットサイズを指定
				headerData[4] = (byte)(_touPacketSize >> 8);
				headerData[5] = (byte)(_touPacketSize);
			}

			// UDPホールパンチング依頼パケット要求
			TouPacket touPacket = TouPacket.createPunchingRequestPacket(this._bundleNo,  0, headerData);
			targetBuffer = touPacket.createPacketData();

			////// UDP送信ループ //////
			for (sendCounter = 0; sendCounter < sendUdpRetryCount; sendCounter++) {
				DatagramPacket sendUdpPacket = null;
				DatagramPacket udpPacket = null;

				// 送信パケットCounterのデータを再設定
				int targetPos = targetBuffer.position();
				int targetLimit = targetBuffer.limit();
				// If the buffer is full, the position steps back one so the put overwrites the
				// last byte; after the put the position is at the limit again, so every pass
				// rewrites that same byte with the new counter.
				if(targetPos == targetLimit) {
					((Buffer) targetBuffer).position((--targetPos));
				}
				targetBuffer.put(pactketSendCounter++);
				// The whole backing array is sent, whatever the buffer's position and limit.
				byte[] targetbytefer = targetBuffer.array();

				// 送信パケットフォーマット設定
				sendUdpPacket = new DatagramPacket(targetbytefer, targetbytefer.length,
						sendTargetAddress, this._p2pInfo.getPort());
				// A send failure is only printed, and the loop still waits for a reply.
				try {
					// UDP送信
					udpSocket.send(sendUdpPacket);
				} catch (IOException e) {
					// 例外発生
					e.printStackTrace();
				}

				// UDP受信バッファ準備
				udpPacket = new DatagramPacket(recvData, recvData.length);
				// UDP受信タイムアウト設定
				udpSocket.setSoTimeout(sendUdpInterval);
				// A timeout moves on to the next send; any other IOException from receive leaves
				// the loop through the outer catch and returns false.
				try {
					// UDP受信
					udpSocket.receive(udpPacket);
				} catch (SocketTimeoutException e) {
					//タイムアウト例外発生
					continue;
				}
				// Replies shorter than 34 bytes are ignored and count as a used attempt.
				if(udpPacket.getLength() < 34){
					//最小受信データサイズ未満
					continue;
				}
				// The reply source is compared with this packet's destination, before the reply is
				// validated, so any sender of 34 or more bytes redirects later sends and is stored
				// in the P2P info.
				if (!udpPacket.getAddress().equals(sendUdpPacket.getAddress()) ||
						udpPacket.getPort() != sendUdpPacket.getPort()) {
					// 送信先アドレスと受信元アドレスが異なる場合
					sendTargetAddress = udpPacket.getAddress(); //UDPパケットを受け取ったら次回以降の送信先をそのアドレスに設定
					this._p2pInfo.setAddress(udpPacket.getAddress().getHostAddress());
					this._p2pInfo.setPort(udpPacket.getPort());
				}
				this._receiveTouPacket = new TouPacket();
				if(this._receiveTouPacket.setPacketData(udpPacket.getData(), udpPacket.getLength()) == true) {
					if(this._receiveTouPacket != null &&
							this._receiveTouPacket._packetType == 2){
						// UDPホールパンチング依頼パケットの応答があった場合は正常終了
						// TCP連携情報の後ろに続く相手ピアのMAXコネクション数・マックスデータサイズを取得
						int keyOffset = this._receiveTouPacket._encryptionType == 0 ? 0 : 16;
						int mappingSize = this.getParamType() == 0 ? 6 : 18;
						int registCount = this.getRegistCount();
						int peerInfoOffset = keyOffset + TCP_PARAMTYPE_AND_CONN_COUNT_SIZE + registCount * mappingSize;
						int availableLength = Math.min(this._receiveTouPacket._length, this._receiveTouPacket._packetData.length);
						if(registCount >= 0 && availableLength > peerInfoOffset) {
							int remainSize = availableLength - peerInfoOffset;
							if(remainSize >= 2) {
								this._maxConnection = (short) ((this._receiveTouPacket._packetData[peerInfoOffset] << 8)
										| (this._receiveTouPacket._packetData[peerInfoOffset + 1] & 0xFF));
							}
							if(remainSize >= 4) {
								this._maxDataSize = (short) ((this._receiveTouPacket._packetData[peerInfoOffset + 2] << 8)
										| (this._receiveTouPacket._packetData[peerInfoOffset + 3] & 0xFF));
							}
						}
						// Leaving early keeps sendCounter below the retry count, which the final
						// check reads as success.
						break;
					}
				} else {
					// A packet that fails to parse is dropped; a valid packet of another type
					// stays stored while the loop continues.
					this._receiveTouPacket = null;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			return false;

		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;

		} catch (IOException e) {
			e.printStackTrace();
			return false;

		} finally {
			if (udpSocket != null) {
				// ソケットクローズ
				udpSocket.close();
				// Clearing the static field means the next punching call binds a new socket on
				// _bindPortNo.
				TouClientCore._stunsocket = null;
			}
		}
		if (sendCounter < sendUdpRetryCount) { // ホールパンチング成功

			return true;
		} else { // ホールパンチング失敗
			return false;
		}
	}

	/**
	 * 相手ピアから受け取った応答パケットのバンドルNo。
	 *
	 * @return
	 *     正常時：バンドルNo、異常時:0
	 */
	public short getBundleNo() {
		if(this._receiveTouPacket != null) {
			return this._receiveTouPacket._bundleNo;
		}
		return 0;
	}

	/**
	 * UDPホールパンチングのRESポンスデータを相手ピアから受け取った場合の16バイトのセッション用共通鍵。
	 *
	 * @return
	 *     暗号化される場合:暗号化鍵(16バイト)、暗号化なし:null
	 */
	public byte[] getSymmetricKey() {
		if(this._receiveTouPacket != null && this._receiveTouPacket._encryptionType == 1) {
			// With encryption type 1, the first 16 bytes of packet data hold the key, which is why
			// the other readers add 16 to their offsets.
			return Arrays.copyOfRange(this._receiveTouPacket._packetData, 0, 16);
		}
		return null;
	}

	/**
	 * UDPホールパンチングのRESポンスデータを取得した場合の暗号化の有無
	 *
	 * @return
	 *     正常時：0(None)、1(AES固定)、異常時:0(None)
	 */
	public byte getEncryptionType() {
		if(this._receiveTouPacket != null) {
			return this._receiveTouPacket._encryptionType;
		}
		return 0;
	}
	/**
	 * 応答パケットの指定位置から2バイトの値を取得。
	 *
	 * @param indexNoEncryption 暗号化なしの場合の位置
	 * @param indexEncryption   暗号化ありの場合の位置
	 * @return
	 *     取得した値、取得できない場合は0
	 */
	public short getValueWithPramType(int indexNoEncryption, int indexEncryption) {
		if(this._receiveTouPacket != null) {
			int indexData = this._receiveTouPacket._encryptionType==0 ? indexNoEncryption: indexEncryption;
			// The check needs both bytes inside the data, so index length-1 also returns 0.
			if(indexData < 0 || indexData + 1 >= this._receiveTouPacket._packetData.length) {
				return 0;
			}
			// The high byte is sign-extended, so 0x01, 0xF4 gives 500 but 0xFF, 0xFF gives -1.
			short value = (short) (this._receiveTouPacket._packetData[indexData] << 8);
			value |=  ((short) ( this._receiveTouPacket._packetData[indexData+1] & 0xFF));
			return value;
		}
		return 0;
	}

	/**
	 * UDP送信で作成され応答パケットでのTCP連携のPramタイプを取得。
	 *
	 * @return
	 *     Pramタイプ、取得できない場合は0
	 */
	public short getParamType() {
		// The reply layout is key (16 bytes if encrypted), param type (2 bytes), link count (2
		// bytes), then the link entries.
		return getValueWithPramType(0, 16);
	}

	/**
	 * UDPホールパンチングのRESポンスデータを相手ピアから受け取った場合のTCP接続の有効数を取得。
	 *
	 * @return
	 *     有効数、取得できない場合は0
	 */
	public short getRegistCount() {
		return getValueWithPramType(2, 18);
	}

	/**
	 * 指定したTCPのポート番号の情報を取得する。
	 * @param index 指定するTCP連携のINDEX
	 * @return TCP連携のポート番号
	 */
	public short getPortNo(int index) {
		short port = 0;
		if(this.getParamType() == 0 ) {
			// Entries are 6 bytes for param type 0 and 18 otherwise, and the port sits at entry
			// offset +4; index 1 with type 0 reads bytes 10-11 unencrypted or 26-27 encrypted.
			int pos = 6 * index;
			port = this.getValueWithPramType(pos + 4, pos + 20);
		} else {
			int pos = 18 * index;
			port = this.getValueWithPramType(pos + 4, pos + 20);
		}
		return port;
	}

	/**
	 * 指定したTCPのIPアドレスの情報を取得する
	 * @param index 指定するTCP連携のINDEX
	 * @return TCP連携のIPアドレス
	 */
	public byte[] getIpAddress(int index) {
		byte[] addressList = null;
		if(this._receiveTouPacket != null) {
			int indexData = 6;
			if(this._receiveTouPacket._encryptionType == 1){
				indexData += 16;
			}
			int endOffset =0;
			if(this.getParamType() == 0 ) {
				// The address follows the 2-byte port: 4 bytes for param type 0, otherwise 16
				// bytes.
				indexData += 6 * index;
				endOffset = indexData + 4;
			} else {
				indexData += 18 * index;
				endOffset = indexData + 16;
			}
			// Only the start is checked; Arrays.copyOfRange pads with zeros when the end runs past
			// the data.
			if(indexData < 0 || indexData > this._receiveTouPacket._packetData.length) {
				return null;
			}
			addressList = Arrays.copyOfRange(this._receiveTouPacket._packetData, indexData, endOffset);
		}
		return addressList;
	}

	/**
	 * 相手ピアのTCP連携MAXコネクション数。
	 *
	 * @return TCP連携のMAXコネクション数
	 */
	public short getPeerMaxConnection() {	return this._maxConnection;	}
	/**
	 * 相手ピアのTCP連携マックスデータサイズ。
	 * @return TCP連携のマックスデータサイズ
	 */
	public short getPeerMaxDataSize() { return this._maxDataSize; }

}
