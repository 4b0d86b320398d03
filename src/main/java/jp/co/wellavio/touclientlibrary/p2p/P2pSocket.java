/*
 * Wraps one UDP socket for a bundle. open binds it with address reuse and 300 KiB buffers, then
 * starts a receive thread. sendPacket writes a random trailing byte and sends to the peer address,
 * registering a reply listener for some packet types. The thread parses incoming datagrams:
 * unbundle requests go to the event listener, and other packets go to the listener for their
 * connection number, else to the one for their packet number. reconnect sends a STUN binding
 * request from the same socket; while that window is open, incoming datagrams are read as the
 * reply, and the mapped address is reported to the center server through BrokerOob.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.wellavio.touclientlibrary.CLibInitParam;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;
import jp.co.wellavio.touclientlibrary.broker.BrokerOob;

/**
 * P2Pソケットクラス.
 */
public class P2pSocket {
	/**************************************************************************
	 * 定数.
	 **************************************************************************/
	protected static final int		P2P_SOCKET_BUFFER_SIZE = 300*1024;			//!< ソケットバッファサイズ.

	/**************************************************************************
	 * メンバ変数.
	 **************************************************************************/
	protected DatagramSocket									_socket = null;			//!< Javaソケット.
	protected int												_bindPortNo = 0;		//!< ポートNo.
	/**
	 * Peer address taken from the P2P info at construction and cleared by close.
	 */
	protected SocketAddress										_address = null;
	/**
	 * Entries stay until removeConnectionNo; request-map entries are removed by requestCancel,
	 * close, or the first received packet with that number.
	 */
	protected volatile ConcurrentHashMap<Short,P2pSocketListener> _connectionMap = new ConcurrentHashMap<Short, P2pSocketListener> ();	//コネクション番号をキーとする.
	protected volatile ConcurrentHashMap<Integer,P2pSocketListener> _requestMap = new ConcurrentHashMap<Integer, P2pSocketListener> ();	//リクエスト番号をキーとする.
	protected P2pRecvThread										_thread = null;			//!< 受信スレッド.
	protected P2pSocketEventListener							_listener = null;
	/**
	 * -1 when no reconnect is pending; otherwise the epoch second ending the current reconnect
	 * window, which also switches the receive thread into STUN-reply mode.
	 */
	protected long												_reconnectLimitTime = -1;//!< 再接続必要判定用.
	protected int												_bundleNo = -1;			//!< バンドルNo.
	protected int												_maxDataSize = -1;		//!< 可変パケットサイズ(1k - 32k).
	protected CLibInitParam										_initParam;				//!< クライアントライブラリ初期化パラメータ.
	protected String											_pinCode;				//!< PINコード.


	/**************************************************************************
	 * 関数.
	 **************************************************************************/
	/**
	 * コンストラクタ(初期化パラメータなし).
	 * @param p2pInfo	P2P情報.
	 * @param bindPortNo バインドするポート番号.
	 * @param listener	リスナー.
	 */
	public P2pSocket(BrokerConnectP2pInfo p2pInfo, int bindPortNo, P2pSocketEventListener listener) {
		// Without init parameters reconnect does nothing; maxDataSize 0 is clamped to 1024.
		this(p2pInfo,bindPortNo,listener, null,null,-1,0);
	}

	/**
	 * コンストラクタ.
	 * @param p2pInfo	P2P情報.
	 * @param bindPortNo バインドするポート番号.
	 * @param listener	リスナー.
	 */
	public P2pSocket(BrokerConnectP2pInfo p2pInfo, int bindPortNo, P2pSocketEventListener listener, CLibInitParam initParam, String pinCode,
			int bundleNum, int maxDataSize) {
		_bindPortNo = bindPortNo;
		_listener = listener;
		_reconnectLimitTime = -1;
		_initParam = initParam;
		_pinCode = pinCode;
		_bundleNo = bundleNum;
		_maxDataSize = maxDataSize;

		// Clamps to 1024..32768: 0 becomes 1024, and 40000 becomes 32768.
		if (_maxDataSize < 1024) {
			_maxDataSize = 1024;
		}

		if (_maxDataSize > 32*1024) {
			_maxDataSize = 32*1024;
		}

		_address = new InetSocketAddress(p2pInfo.getAddress(),p2pInfo.getPort());
	}

	/**
	 * UDPソケットを開く.
	 *
	 * @return true		成功<br>
	 * 		   false	失敗
	 */
	public boolean open() {
		try {
			// The socket is created unbound so that address reuse and buffer sizes can be set
			// before bind.
			_socket = new DatagramSocket(null);
			_socket.setReuseAddress(true);	// アドレスの再利用を許可する
			_socket.setReceiveBufferSize(P2P_SOCKET_BUFFER_SIZE);
			_socket.setSendBufferSize(P2P_SOCKET_BUFFER_SIZE);

			SocketAddress	address = new InetSocketAddress(_bindPortNo);
			_socket.bind(address);
			// The thread's buffer size is taken from _maxDataSize when the thread object is
			// created here.
			_thread = new P2pRecvThread();
			_thread.start();
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * ソケットを閉じる.
	 */
	public void close() {
		// cancel only sets a flag; closing the socket makes a blocked receive fail, and nulling
		// the field ends the loop condition.
		if (_thread != null) {
			_thread.cancel();
		}
		_thread = null;

		if (_socket != null) {
			_socket.close();
		}
		_socket = null;

		if (_requestMap != null) {
			_requestMap.clear();
		}

		_address = null;
	}

	/**
	 * 送信.
	 *
	 * @param packet 送信するパケット.
	 * @param listener	リクエストの待ち受け。資料のないパケットの場合はnull(レスポンスコンテナを指定するわけではなく、直接のリスナー指定である).
	 * @return true	送信成功<br>
	 * 		   false 送信失敗
	 */
	synchronized public boolean sendPacket(TouPacket packet, P2pSocketListener listener) {
		if (packet == null) {
			return false;
		}

		// With no open socket, returns true without sending or registering a listener.
		if (_socket == null) {
			return true;
		}

		// パケット送信データ作成.
		ByteBuffer	buf = packet.createPacketData();

		// 末尾1バイトにランダム値(0-15)を設定する.
	    byte padding = (byte)( new Random().nextInt( 16 ) * 1 );
	    // If the packet data fills the buffer, the random byte overwrites its last byte; otherwise
	    // it is written at the current position. The whole backing array, data.length bytes, is
	    // sent either way.
	    if (buf.position() == buf.limit()) {
	    	buf.position(buf.position()-1);
	    }
		buf.put(padding);

		byte[] data = buf.array();

		// パケット送信.
		try {
			DatagramPacket dPacket = new DatagramPacket(data, data.length, _address);
			_socket.send(dPacket);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

		// リスナーの登録.
		if (packet._packetType == 5 ||
			packet._packetType == -2) {
			if (listener != null) {
				_requestMap.put(packet._packetNo, listener);
			}
		}

		return true;
	}

	/**
	 * リクエストキャンセル.
	 *
	 * @param packetNo	パケット番号.
	 */
	public void requestCancel(int packetNo) {
		_requestMap.remove(packetNo);
	}

	/**
	 * コネクション番号の追加.
	 *
	 * @param connectionNo	コネクションNo.
	 * @param listener		リスナー.
	 */
	public void setConnectionNo(short connectionNo,P2pSocketListener listener) {
		_connectionMap.put(connectionNo, listener);
	}

	/**
	 * コネクション番号の削除.
	 *
	 * @param connectionNo	コネクションNo.
	 */
	public void removeConnectionNo(short connectionNo) {
		_connectionMap.remove(connectionNo);
	}

	/**
	 * 有効な可変パケットサイズを返す.
	 * @return int 有効パケットサイズ.
	 */
	public int getSupportMaxDataSize() {
		return _maxDataSize;
	}

	/**
	 * 受信スレッドからのポートマッピング再実行用のメソッド.
	 * @param second 再実行を抑止する秒数.
	 */
	public void reconnect(int second) {
		// Without init parameters there is no STUN server address, so no request is sent.
		if (_initParam == null) {
			return;
		}

		long nowSec = new Date().getTime() / 1000;

		// Throttle example with second 5: a call at 1000 s sets the limit to 1005 and sends; calls
		// up to 1005 are ignored, and one at 1006 sends again.
		if (_reconnectLimitTime < 0 ||
			nowSec > _reconnectLimitTime) {
			_reconnectLimitTime = nowSec + second;
			this.simpleBindingTestRequest(_socket, _initParam.getStunServerAddr(), _initParam.getStunServerPort());
		}
	 }

	/**
	 * バインディング応答からIP取り出し.
	 * @param		data		パケットデータ.
	 * @return      IPアドレスとポート.
	 */
	private String simpleBindingTestResponse(byte[] data) {
		// Reads the attribute length from bytes 22–23 and the port from bytes 26–27, then takes
		// attrLen − 4 address bytes starting at byte 28 and returns "ip:port". An attrLen of 8
		// gives four bytes, an IPv4 address. A short array, a negative length or bytes past the
		// end yield null.
		int attrLen = 0;
		int port = 0;
		int curPath = 28;

		// データ数チェック.
		if (data.length < curPath) {
			return null;
		}

		// 属性チェック.
		int pos = 22;
		attrLen = ((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff);

		pos = 26;
		port = ((data[pos] & 0xff) << 8) + (data[pos + 1] & 0xff);

		attrLen = attrLen - 4;
		if (attrLen < 0) {
			return null;
		}

		byte[] ipBytes = new byte[attrLen];
		StringBuilder hxSb = new StringBuilder();
		curPath = 28;
		try {
			while (curPath < (28 + attrLen)) {
				hxSb.append(String.format("%02x",((int)data[curPath]) & 0xff));
				ipBytes[curPath-28] = data[curPath];
				curPath++;
			}
		} catch (ArrayIndexOutOfBoundsException e1) {
			return null;
		}

		String ip = "";
		try {
			// getByAddress accepts only 4- or 16-byte arrays; any other length throws
			// UnknownHostException, and null is returned.
			InetAddress address = InetAddress.getByAddress(ipBytes);
			ip = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(ip).append(":").append(port);
		return sb.toString();
	}

	/**
	 * ソケット内部でつなぎ直し用のリクエスト発行.
	 * @param socket 発信に使用するUDPソケット.
	 * @param address STUNサーバアドレス.
	 * @param port STUNサーバポート.
	 */
	private void simpleBindingTestRequest(
			DatagramSocket socket,
			String address,
			int port) {
		// ソケットチェック.
		if (socket == null) {
			return;
		}

		// STUNサーバーアドレス取得.
		InetAddress serverAddress = null;
		try {
			serverAddress = InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return ;
		}

		// ヘッダー部分の作成.
		int headerLen = 20;
		byte[] headerData = new byte[headerLen];
		for (int i = 0;i < headerLen;i++) {
			headerData[i] = 0x00;
		}

        headerData[1] = 0x01;
        byte[] bindingTestData = new byte[] { 0x21,  0x12,   (byte) 0xa4, 0x42 };
        for (int i = 0;i < 4;i++) {
        	headerData[i+4] = bindingTestData[i];
        	headerData[i+8] = bindingTestData[i];
        }

		// 擬似的にIDを作成する.
        long id = System.currentTimeMillis();
        for (int i = 0;i < 8;i++) {
        	headerData[i+12] = (Long.valueOf(id >> i * 8)).byteValue();
        }

        // 要求部分の情報作成.
        byte[] reqData = this.createChangeRequest(false,false);
        // Always 8, the size of the attribute from createChangeRequest.
        headerData[3] = (byte)reqData.length;

		// リクエストパケット作成.
		ByteBuffer	buf = ByteBuffer.allocate(headerLen + reqData.length);

		buf.put(headerData);
		buf.put(reqData);

		// 送信.
		DatagramPacket dPacket = new DatagramPacket(buf.array(), buf.array().length, serverAddress, port);
		try {
			socket.send(dPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CHANGE-REQUEST属性の作成.
	 * @param change_ip trueの場合IP変化.
	 * @param change_port trueの場合ポート変化.
	 * @return 属性データ.
	 */
	private byte[] createChangeRequest(boolean change_ip, boolean change_port) {
		// ヘッダー部分の作成.
		byte[] headerData = new byte[8];
		for (int i = 0;i < 8;i++) {
			headerData[i] = 0x00;
		}

		// Eight bytes: type 0x0003, length 4, and flags in byte 7, which are 0x04 for a changed
		// IP, 0x02 for a changed port and 0x06 for both; the only call passes false twice, so the
		// flags are 0.
		headerData[1] = 0x03;
		headerData[3] = 0x04;

		if (change_ip) {
			headerData[7] = 0x04;
		}

		if (change_port) {
			headerData[7] += 0x02;
		}

		return headerData;
	}

	/**************************************************************************
	 * 内部クラス：UDP受信クラス.
	 **************************************************************************/
	protected class P2pRecvThread extends Thread {
		// UDP受信用バッファ.
		// 最大サイズで定義.
		private int	PACKET_RECV_DATA_SIZE = _maxDataSize + 34;	//!< パケット受信サイズ.
		private boolean		_canceled = false;				//!< キャンセル.

		/**************************************************************************
		 * 関数.
		 **************************************************************************/
		/**
		 * キャンセル.
		 */
		public void cancel() {
			_canceled = true;
		}

		/* (非 Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			super.run();

			// 受信処理.
			byte[] recvData = new byte[PACKET_RECV_DATA_SIZE];
			DatagramPacket dPacket = new DatagramPacket(recvData,PACKET_RECV_DATA_SIZE);
			try {
				// The 100 ms timeout makes the loop recheck the cancel flag and the socket at
				// least that often.
				_socket.setSoTimeout(100);
			} catch (SocketException e1) {
				e1.printStackTrace();
				return;
			}

			while(!_canceled && _socket != null) {
				// 受信.
				try {
					_socket.receive(dPacket);
				} catch (SocketTimeoutException e) {
					// タイムアウト : 何もしない.
					continue;
				} catch (SocketException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				if (dPacket.getLength() < 34) {
					continue;
				}

				// 再接続のためのSTUNサーバからの応答.
				if (_reconnectLimitTime >= 0) {
					// Passes the whole receive buffer; the parser reads only fixed offsets.
					String ipAddr = simpleBindingTestResponse(recvData);
					if (ipAddr != null && ipAddr.length() > 0) {
						// 再接続開始.
						StringBuilder sb = new StringBuilder();
						sb.append("!REQ.CCMA!,").append(ipAddr).append(",").append(_bundleNo);

						BrokerOob oobByStun = new BrokerOob();
						oobByStun.oob(sb.toString(), _pinCode, _initParam.getCenterServerAddr(), _initParam.getCenterServerPort());
						_reconnectLimitTime = -1;
					} else {
						long nowSec = new Date().getTime() / 1000;
						if (_reconnectLimitTime < nowSec) {
							_reconnectLimitTime = -1;
						}
					}
				} else {
					// パケット解析.
					TouPacket	packet = new TouPacket();
					if (!packet.setPacketData(dPacket.getData(),dPacket.getLength())) {
						continue;
					}

					// Packet type 9 is an unbundle request and is handed to the event listener on
					// this thread; all other types are dispatched.
					if (packet._packetType == 9) {
						//UnbundleRequestあり.
						if (_listener != null) {
							_listener.didUnbundleRecieved(packet);
						}
					} else {
						// コネクション番号、リクエスト番号からリスナーを取得.
						P2pSocketListener	listener = _connectionMap.get(packet._connectionNo);
						if (listener != null) {
							listener.didReceived(packet);
						} else {
							listener = _requestMap.get(packet._packetNo);
							if (listener != null) {
								listener.didReceived(packet);
							}
						}

						// リクエスト番号アイテムを削除.
						_requestMap.remove(packet._packetNo);
					}
				}
			}
		}
	}

	/**************************************************************************
	 * インターフェース：P2pSocketEventListener.
	 **************************************************************************/
	/**
	  * P2pSocketインターフェース.
	 */
	public interface P2pSocketEventListener {
		/**
		 * Unbundle要求受信.
		 * @param packet 入力パケット.
		 */
		public void didUnbundleRecieved(TouPacket packet);
	}

	/**************************************************************************
	 * インターフェース：P2pSocketListener.
	 **************************************************************************/
	/**
	 * P2Pソケットオブザーバインターフェース.
	 */
	public interface P2pSocketListener {
		/**
		 * パケット受信.
		 * @param packet 入力パケット.
		 */
		public void didReceived(TouPacket packet);
	}
}
