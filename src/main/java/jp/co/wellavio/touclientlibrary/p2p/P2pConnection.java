/*
 * Relays bytes between a local SocketChannel and a remote peer through a P2pSocket, adding
 * reliable, ordered delivery on top. connect registers the connection with the socket, starts a
 * resend timer and sends an open request; didReceived then drives the CLOSE/OPENING/OPEN/CLOSING
 * state machine from incoming packets. Once an open response carries error code 0, a RelayThread
 * reads the local channel and sends each chunk as a data request, while incoming data requests are
 * acknowledged, reordered through a ring and written to the local channel by sendClient. Sent
 * packets stay in three maps keyed by sequence number until acknowledged, and the timer task
 * resends any that wait 500 ms or more. The setOpt* setters, called before connect, add an
 * optional handshake and data scrambling.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;
import jp.co.wellavio.touclientlibrary.cipher.rl3Auth;
import jp.co.wellavio.touclientlibrary.cipher.rl3CipherSession;
import jp.co.wellavio.touclientlibrary.cipher.rl3CipherSessionParam;

// 接続管理クラス
public class P2pConnection implements  P2pSocket.P2pSocketListener  {
	/**
	 * didDisconnect is called when a teardown reaches CLOSE. didOpenError is called when the open
	 * response has a nonzero code or when RelayThread cannot open its selector.
	 */
	public interface P2pConnectionListener {
		public void didDisconnect(short connectionNo);
		public void didOpenError(short connectionNo);
	}
	
	/**
	 * Send window: isAppendable turns false once more than 48 packets await acknowledgement, which
	 * pauses RelayThread's reads.
	 */
	static protected final int P2P_PACKET_SEND_BUFFER_SIZE = 48;
	/**
	 * Receive ring size: data up to 1023 sequence numbers ahead of the expected one is stored at
	 * sequenceNo % 1024.
	 */
	static protected final int P2P_PACKET_RECV_BUFFER_SIZE = 1024;
	
	/**
	 * Static, so it is shared by every connection and overwritten by each constructor; RelayThread
	 * sizes its read buffer from it.
	 */
	static protected int _maxDataSize;
	
	enum P2pConnectionStatus {
		CLOSE, OPENING, OPEN, CLOSING
	}

	protected short			_connectionNo;
	protected short			_bundleNo;
	// 送信シーケンス番号
	protected volatile AtomicInteger	_sequenceNo;
	protected byte 			_encryptionType;
	protected byte[]		_symmetricKey;
	/**
	 * Nulling this in a teardown ends both sendClient's write loop and RelayThread's idle select
	 * loop.
	 */
	protected volatile SocketChannel		_clientSocket;
	protected BrokerConnectP2pInfo	_p2pInfo;
	protected volatile P2pConnectionListener	_listener;
	protected P2pSocket		_p2pSocket;
	protected P2pConnectionStatus	_status;
	protected P2pBundleDataManager	_bundleDataManager;
	protected volatile Timer 	 	_timer;
	protected volatile ResendTimerTask	_task;

	// 送信済みデータの保存用
	protected volatile ConcurrentHashMap<Integer,TouPacket>	_sendPacketMap;
	/**
	 * The three maps share keys: sendPacket fills all three together, and acknowledgement or
	 * teardown removes all three together.
	 */
	protected volatile ConcurrentHashMap<Integer,Long>	_sendTimeMap;
	protected volatile ConcurrentHashMap<Integer,Integer>	_sendCountMap;
	// 受信済みデータの保存用
	protected volatile TouPacket[]		_recvPacketMap;
	// 受信シーケンス番号
	protected int					_recvSequenceNo;
	// CloseRequest送信時のシーケンス番号
	protected int					_closeReqSeqNo;


	// コネクションのスレッドのタイムアウト時のタイマー
	protected class ResendTimerTask extends TimerTask {
		/**
		 * Outer connection used for teardown; the maps and socket are reached through the
		 * enclosing instance.
		 */
		protected P2pConnection _connection;
		
        public ResendTimerTask(P2pConnection connection){
            super();
            _connection = connection;
        }
		
		/**
		 * Runs every 100 ms from connect. Each packet's count starts at 1 and rises by one per
		 * resend. When a timed-out packet's count reaches 41, that is after 40 resends at least
		 * 500 ms apart (20 s or more), the connection is torn down.
		 */
		@Override
		public void run() {

			// 送信からの経過時間の取得
			long currentTime = System.currentTimeMillis();

			// シーケンスNoを取得し、辞書を回す
			for (Map.Entry<Integer,Long> entry: _sendTimeMap.entrySet()) {

				// なにもしないタイムアウト時間（ミリ秒）
				if ((currentTime - entry.getValue()) >= 500L) {
					// タイムアウトしたものがあれば、再送回数を取得
					Integer currentCnt = _sendCountMap.get(entry.getKey());
					// 送信エントリに存在しなければなにもしない
					if(currentCnt == null) {
						// Entry was acknowledged between reading the time map and this lookup.
						continue;
					}

					// 存在すれば送信⇒送信時刻と送信カウントの変更
					TouPacket pkt = _sendPacketMap.get(entry.getKey());
					if (pkt != null && currentCnt >= 41) {
						// 切断
						cancel();
						_task = null;
						_timer.purge();
						// A timed-out close request ends through the error path. Any other
						// timed-out packet sends a close request and then closes locally.
						if (pkt._packetType == 7) {
							// The error path sends a close request with sequence 0 in CLOSE state,
							// so it is untracked and never resent.
							_connection.disconnect_forError();
						} else {
							// disconnect(true) sends a close request, and disconnect(false)
							// immediately completes the local teardown and notifies the listener.
							_connection.disconnect(true);
							_connection.disconnect(false);
						}
						return;
					}

					// 6回に 1 回、ソケットを再接続
					if (currentCnt % 6 == 0) {
						// Counts 6, 12, …, 36 trigger a socket reconnect before the resend; 41 is
						// caught by the check above first.
						_p2pSocket.reconnect(5);
					}

					// A missing packet with a live time entry was acknowledged concurrently; the
					// leftover entries are dropped here.
					if (pkt == null) {
						_sendTimeMap.remove(entry.getKey());
						_sendCountMap.remove(entry.getKey());
					} else {
						// 再送
						_p2pSocket.sendPacket(pkt, _connection);

						// Restamping makes the next resend wait another 500 ms.
						_sendTimeMap.put(entry.getKey(), new Long(currentTime));
						_sendCountMap.put(entry.getKey(), new Integer(currentCnt + 1));
					}
				}
			}
		}
	}

	// 初期化コンストラクタ
	public P2pConnection(SocketChannel clientSocket,
						short bundleNo, byte encryptionType, byte[] symmetricKey,
						short connectionNo,
						P2pSocket p2pSocket,
						short portNo, short paramType, byte[] ipAddress,
						BrokerConnectP2pInfo p2pInfo, P2pBundleDataManager	bundleDataManager,
						P2pConnectionListener listener) {

		// getSequenceNo pre-increments, so the first number handed out is 1.
		_sequenceNo 	= new AtomicInteger(0);

		_clientSocket = clientSocket;
		// Starting in CLOSE lets the first connect proceed.
		_status = P2pConnectionStatus.CLOSE;
		_bundleNo = bundleNo;
		_encryptionType = encryptionType;
		_symmetricKey = symmetricKey;
		_connectionNo = connectionNo;

		_p2pSocket = p2pSocket;

		// オープン先のポートの指定
		_portNo = portNo;
		_paramType = paramType;
		_ipAddress = ipAddress;

		_p2pInfo = p2pInfo;
		_bundleDataManager = bundleDataManager;
		_listener = listener;
		_task	  = null;
		_timer	  = null;

		_closeReqSeqNo = 0;

		// 送信済みデータ構造を作成
		_sendPacketMap		= new ConcurrentHashMap<Integer, TouPacket>(P2P_PACKET_SEND_BUFFER_SIZE);
		_sendTimeMap		= new ConcurrentHashMap<Integer, Long>(P2P_PACKET_SEND_BUFFER_SIZE);
		_sendCountMap		= new ConcurrentHashMap<Integer,Integer>(P2P_PACKET_SEND_BUFFER_SIZE);
		// 受信済みデータ構造を作成
		_recvPacketMap	 = new TouPacket[P2P_PACKET_RECV_BUFFER_SIZE];

		// Sets the static value for all instances, not just this one.
		_maxDataSize = _p2pSocket.getSupportMaxDataSize();

		_rl3Auth = null;
		_mapOpts = null;
		_rl3Session = null;
		// A fresh parameter object always exists, so the OPENING handler can read its flags even
		// when no auth is set.
		_rl3SessionParam = new rl3CipherSessionParam();
	};
	
	/**
	 * Returns true without action unless in CLOSE. The connection is registered and the timer
	 * started before the open request is sent, so the response is routed here and the request is
	 * resent if lost.
	 */
	public boolean connect() {

		if (_status != P2pConnectionStatus.CLOSE)
			return true;

		// チャンネル登録
		_p2pSocket.setConnectionNo(_connectionNo, this);

		// タイマー生成
		_timer = new Timer(true);
		// タイマータスクの生成
		_task = new ResendTimerTask(this);
		// タイマータスクの開始
		_timer.schedule(_task, 0L, 100L);
		
		// 受信キューの初期化
		for (int i = 0; i < P2P_PACKET_RECV_BUFFER_SIZE; i++)
			_recvPacketMap[i] = null;

		// シーケンス番号のリセット
		_recvSequenceNo = 1;
		// Zero means no close request number has been assigned for this session.
		_closeReqSeqNo = 0;

		// 接続処理
		_status = P2pConnectionStatus.OPENING;
		return sendOpenRequest();
	}

	/**
	 * Labels are padded to seven characters.
	 */
	public String getStatus() {
		switch (_status) {
		case CLOSE:		return "CLOSE  ";
		case OPENING:	return "OPENING";
		case OPEN:		return "OPEN   ";
		case CLOSING:	return "CLOSING";
			default:
				break;
		}
		return "UNKNOWN";
	}

	/**
	 * With true, only moves to CLOSING and sends a close request; teardown finishes when
	 * didReceived sees a close response or the peer's close request, or when the timer gives up.
	 * With false, the close request's tracking is dropped, the timer stopped, the channel
	 * reference nulled (not closed), the connection unregistered, and didDisconnect called.
	 */
	public void disconnect(boolean sendCloseRequest) {

		if (sendCloseRequest) {
			_status = P2pConnectionStatus.CLOSING;
			this.sendCloseRequest();
		} else {
			_status = P2pConnectionStatus.CLOSE;
			synchronized (this) {
				_sendTimeMap.remove(_closeReqSeqNo);
				_sendCountMap.remove(_closeReqSeqNo);
				_sendPacketMap.remove(_closeReqSeqNo);
			}
			stopResendTimer();
		}

		if (_status == P2pConnectionStatus.CLOSE) {
			_clientSocket = null;
			_p2pSocket.removeConnectionNo(_connectionNo);
			if (_listener != null) {
				_listener.didDisconnect(_connectionNo);
			}
		}
	}

	/**
	 * Sets CLOSE before sending, so sendPacket does not track the close request. It is sent once
	 * with sequence 0, then the same teardown as disconnect(false) runs.
	 */
	public void disconnect_forError() {
		getStatus();

		_status = P2pConnectionStatus.CLOSE;

		sendCloseRequest_forError();


		stopResendTimer();
		_clientSocket = null;
		_p2pSocket.removeConnectionNo(_connectionNo);
		if (_listener != null) {
			_listener.didDisconnect(_connectionNo);
		}
	}

	/** Cancels the resend check and its timer. */
	private void stopResendTimer() {
		// Both fields are nulled, so repeated calls are harmless.
		if (_task != null) {
			_task.cancel();
			_task = null;
		}
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	// 強制的に切断
	public void forceDisconnect() {
		_status = P2pConnectionStatus.CLOSE;
		stopResendTimer();
		_p2pSocket.removeConnectionNo(_connectionNo);
		_connectionNo = 0;
		try {
			_clientSocket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// シーケンス番号を取得
	protected int getSequenceNo() {
		synchronized (this) {
			int seqNo = _sequenceNo.addAndGet(1);
			if (seqNo == 0) {
				seqNo = _sequenceNo.addAndGet(1);	// 0 is reserved
			}
			return seqNo;
		}
	}

	// 未送信データが蓄積されているかどうかを取得する
	protected boolean isAppendable() {
		synchronized (this) {
			// キューの最大数をこえた場合
			if ( _sendPacketMap.size() > P2P_PACKET_SEND_BUFFER_SIZE ) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Tracks only packets the socket accepted, with count 1 and the current time. Reusing a
	 * sequence number overwrites the earlier entries, which is how a repeated close request
	 * replaces the old one.
	 */
	protected boolean sendPacket(TouPacket packet) {
		synchronized (this) {

			boolean sent = _p2pSocket.sendPacket(packet, this);

			if (!sent)
				return false;

			// Packets sent in CLOSE are not tracked and never resent.
			if (_status != P2pConnectionStatus.CLOSE) {
				Integer key = new Integer(packet._sequenceNo);
				_sendPacketMap.put(key, packet);
				_sendTimeMap.put(key, new Long(System.currentTimeMillis()));
				_sendCountMap.put(key, new Integer(1));
			}
			return sent;
		}
	}

	protected boolean sendOpenRequest() {

		if (_status != P2pConnectionStatus.OPENING)
			return false;

		// Packet numbers come from the bundle manager, so they are shared across its connections.
		int packetNo = _bundleDataManager.getPacketNo();

		byte[] ctrlData = null;
		String userName;
		String password;
		// Handshake data is attached only when both the options map and the auth object were set.
		if (_mapOpts != null && _rl3Auth != null) {
			userName = _mapOpts.get("userName");
			password = _mapOpts.get("password");
			ctrlData = _rl3Auth.HandshakeReqMk(_rl3SessionParam, userName, password);
		}

		TouPacket pkt = TouPacket.createOpenRequestPacket(_bundleNo, _connectionNo, packetNo, _portNo, _paramType, _ipAddress, _encryptionType, _symmetricKey, ctrlData);

		return sendPacket(pkt);
	}

	/**
	 * Returns false outside CLOSING. The number is taken from the data counter once per session,
	 * so it follows the last data request, and any repeat reuses it.
	 */
	protected boolean sendCloseRequest() {

		if (_status != P2pConnectionStatus.CLOSING)
			return false;

		// シーケンス番号を追加する
		if (_closeReqSeqNo == 0)
			_closeReqSeqNo = getSequenceNo();

		int packetNo = _bundleDataManager.getPacketNo();

		TouPacket pkt = TouPacket.createCloseRequestPacket(_bundleNo, _connectionNo, packetNo, _closeReqSeqNo);

		return sendPacket(pkt);
	}

	/**
	 * No status check and sequence 0. It is meant to be called after the status is already CLOSE.
	 */
	protected boolean sendCloseRequest_forError() {

		int packetNo = _bundleDataManager.getPacketNo();

		TouPacket pkt = TouPacket.createCloseRequestPacket(_bundleNo, _connectionNo, packetNo, 0);

		return sendPacket(pkt);
	}

	/**
	 * Echoes the peer's packet and sequence numbers. It bypasses sendPacket, so it is never
	 * tracked or resent.
	 */
	protected boolean sendCloseResponce(int packetNo, int sequenceNo) {

		TouPacket packet = TouPacket.createCloseResponsePacket(_bundleNo, _connectionNo, packetNo, 0, _encryptionType, _symmetricKey, sequenceNo);

		return _p2pSocket.sendPacket(packet, null);
	}

	/**
	 * Returns false outside OPEN, so RelayThread chunks read during CLOSING are dropped.
	 */
	protected boolean sendDataRequest( byte[] data) {

		if (_status != P2pConnectionStatus.OPEN)
			return false;

		int sequenceNo = getSequenceNo();	 // 連続性を持たせるため0は使わない。

		int packetNo = _bundleDataManager.getPacketNo();

		TouPacket packet = TouPacket.createDataRequestPacket(_bundleNo, _connectionNo, packetNo, sequenceNo,
										data, _encryptionType, _symmetricKey);

		return sendPacket(packet);
	}

	protected boolean sendDataResponce(TouPacket packet, short errcode) {

		// Built from the received packet and untracked; a lost response is recovered when the peer
		// resends its data request.
		TouPacket packetRes = TouPacket.createDataResponcePacketWithPacket(packet, errcode, _encryptionType, _symmetricKey);

		// ブローカーより受信したPacketNoをそのまま使う
		return _p2pSocket.sendPacket(packetRes, null);

	}

	// client の受信データを送信
	protected boolean sendClient( byte[] data) {
		byte[] other = null;

		// Empty input returns false, and callers treat that as a delivery failure.
		if (data.length == 0) {
			return false;
		}

		if (_rl3Session != null)  {
			other = _rl3Session.scrambleToBufPeer(data, 0, data.length);
			// The scrambled bytes replace the caller's array in place.
			System.arraycopy(other, 0,	data, 0, data.length);
		}

		ByteBuffer dataBuffer = ByteBuffer.wrap(data, 0, data.length);

		int r;
		int syuturyoku = data.length;
		boolean success = false;
		int retry = 0;
		// The loop stops if a teardown nulls _clientSocket.
		while (_clientSocket != null) {
			try {
				r = _clientSocket.write(dataBuffer);
			} catch (IOException e1) {
				// 接続失敗しても、カウントアップしない
				e1.printStackTrace();
				return false;
			}

			if ( r == syuturyoku ) {
				success = true;
				break;
			} else if ( r > 0) {
				syuturyoku = syuturyoku - r;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if ( syuturyoku == 0 ) {
					break;
				}
			} else {
				// Zero-byte writes back off. Retries 1–2 sleep 30 ms, 3–9 sleep 100 ms, 10–19
				// sleep 200 ms, 20–29 sleep 300 ms, and 30–40 sleep 400 ms: 60 + 700 + 2000 + 3000
				// + 4400 = 10160 ms in total. The retry count is never reset by partial progress.
				if (retry == 40)	// 待ち時間合計は10秒
					break;
				retry++;
				try {
					if ( retry < 3 ) {
						Thread.sleep(30);
					} else if ( retry < 10 ) {
						Thread.sleep(100);
					} else if ( retry < 20 ) {
						Thread.sleep(200);
					} else if ( retry < 30 ) {
						Thread.sleep(300);
					} else {
						Thread.sleep(400);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}

	/**
	 * Maps packet type codes to eight-character labels. This class acts on 4 open response, 5 data
	 * request, 6 data response, 7 close request and 8 close response.
	 */
	private String getPacketType(TouPacket packet) {
		String ret = "_UNKNOWN";
		switch(packet._packetType) {
		case -2:
			ret = "CTRL_REQ";
			break;
		case -1:
			ret = "CTRL_RES";
			break;
		case 3:
			ret = "OPEN_REQ";
			break;
		case 4:
			ret = "OPEN_RES";
			break;
		case 7:
			ret = "CLOSEREQ";
			break;
		case 8:
			ret = "CLOSERES";
			break;
		case 5:
			ret = "DATA_REQ";
			break;
		case 6:
			ret = "DATA_RES";
			break;
		case 1:
			ret = "PUNCHREQ";
			break;
		case 2:
			ret = "PUNCHRES";
			break;
		case 9:
			ret = "UNBUNREQ";
			break;
		case 10:
			ret = "UNBUNRES";
			break;
		}

		return ret;
	}

	/**
	 * Packets for another bundle or connection are ignored. The rest are decrypted in place before
	 * dispatch, and every packet is ignored in CLOSE.
	 */
	@Override
	public void didReceived(TouPacket packet_p) {
		if (packet_p == null)
			return;

		getPacketType( packet_p );
		if (packet_p._bundleNo != _bundleNo || packet_p._connectionNo != _connectionNo) {
			return;
		}
		packet_p.decryption(_symmetricKey);

		switch (_status) {
		case CLOSE:
			break;
		case OPENING:
			if (packet_p._packetType == 4) {
				// OpenResponseパケットの場合
				int errcode = 0;
				byte[] ctrlData = null;
				// A two-byte payload is a plain big-endian error code; bytes 0x01, 0x02 give 258.
				if (packet_p._length == 2 && packet_p._packetData.length == 2) {
					errcode = ( ((int)packet_p._packetData[0] &0xff) << 8) +
							( ((int)packet_p._packetData[1] &0xff));
				} else {
					// A longer payload holds the code in its first two bytes and handshake data
					// after them; HandshakeResPs must report consuming all of that data.
					if (2 < packet_p._packetData.length)
						ctrlData = Arrays.copyOfRange(packet_p._packetData, 2, packet_p._packetData.length);
					// On handshake failure it returns with the open request still tracked, so the
					// timer keeps resending it until the give-up count.
					if (_rl3Auth == null || _rl3SessionParam == null ||
						ctrlData == null ||
						ctrlData.length != _rl3Auth.HandshakeResPs(_rl3SessionParam, ctrlData, true) ) {
						// DEBUG メッセージの生成
						if ( 1 == _rl3SessionParam._isUserAuth &&
								(_rl3SessionParam._flgStatus & 4) == 0 ) {
							String id="";
							try {
								// リモート側のIPアドレス
								SocketChannel sch = _clientSocket;
								// getRemoteAddress is called by reflection; any failure, including
								// the method being absent at run time, leaves id empty.
								Method aMethod = Class.forName("java.nio.channels.SocketChannel").getMethod("getRemoteAddress");
								SocketAddress remoteAddress = (SocketAddress) aMethod.invoke(sch);
								if (remoteAddress instanceof InetSocketAddress ) {
									id = ((InetSocketAddress)remoteAddress).getHostName() + ":" + ((InetSocketAddress)remoteAddress).getPort();
								}
							} catch (Exception ex) {
								// 何もしない
							}
							TouClientCore.execCallbackWithLog(
									false,
									_core,
									20100,
									id);
						}
						return;
					}
					// The negotiated session is what sendClient and RelayThread use to scramble
					// data.
					_rl3Session = new rl3CipherSession(_rl3SessionParam._cipherMode, _rl3SessionParam._ptrKey, _rl3SessionParam._ptrIv);
					errcode = ( ((int)packet_p._packetData[0] &0xff) << 8) +
							( ((int)packet_p._packetData[1] &0xff));
				}


				// The open request is removed using the response's sequence number.
				Integer key = new Integer(packet_p._sequenceNo);
				synchronized (this) {
					_sendTimeMap.remove(key);
					_sendCountMap.remove(key);
					_sendPacketMap.remove(key);
				}

				// Zero: the outgoing counter resets, so the first data request is 1, matching the
				// peer's expected number. Nonzero: disconnect(false) calls didDisconnect, and then
				// didOpenError follows.
				if (errcode == 0) {
					_status = P2pConnectionStatus.OPEN;

					// 送信データシーケンス番号の初期化
					_sequenceNo.set(0);

					// リレースレッドの生成
					(new RelayThread()).start();
				} else {
					// 最初の接続に失敗したら閉じて、オープンエラーを通知する
					disconnect(false);
					if (_listener != null) {
						_listener.didOpenError(_connectionNo);
					}
				}
				return;
			}
			break;
		case OPEN:
			// Example with expected number 5: seq 3 is a duplicate and is only re-acknowledged.
			// Seq 5 is acknowledged, delivered, then stored 6, 7, … are drained. Seq 9 is stored
			// and acknowledged. Seq 1029 or higher is dropped unacknowledged, so the peer resends
			// it.
			if (packet_p._packetType == 5) {	 // Dataのリクエスト
				// Dataを受け取る
				if (_recvSequenceNo > packet_p._sequenceNo) {
					sendDataResponce(packet_p, (short) 0);
				} else if (_recvSequenceNo == packet_p._sequenceNo) {
					sendDataResponce(packet_p, (short) 0);
					// クライアントにデータを転送
					if (!sendClient(packet_p._packetData)) {
						// A failed local write tears the connection down and drops everything
						// buffered.
						disconnect_forError();
						// 受信キューの開放
						for ( int i = 0 ; i < P2P_PACKET_RECV_BUFFER_SIZE ; i++ )
							_recvPacketMap[i] = null;
						return;
					}
					_recvSequenceNo++;
					TouPacket p1;
					while ((p1 = _recvPacketMap[_recvSequenceNo % P2P_PACKET_RECV_BUFFER_SIZE]) != null ) {
						// 受信キューのデータをクリア
						_recvPacketMap[_recvSequenceNo % P2P_PACKET_RECV_BUFFER_SIZE] = null;
						// 次のシーケンスデータを転送
						if (!sendClient(p1._packetData)) {
							disconnect_forError();
							// 受信キューの開放
							for ( int i = 0 ; i < P2P_PACKET_RECV_BUFFER_SIZE ; i++ )
								_recvPacketMap[i] = null;
							return;
						}
						_recvSequenceNo++;
					}
				} else if (_recvSequenceNo <= packet_p._sequenceNo && packet_p._sequenceNo <= (_recvSequenceNo + P2P_PACKET_RECV_BUFFER_SIZE - 1)) {
					// 受信した先のデータを確認できる範囲のデータの場合、ストック
					_recvPacketMap[packet_p._sequenceNo % P2P_PACKET_RECV_BUFFER_SIZE] = packet_p;
					// 受領報告のみ行う
					sendDataResponce(packet_p, (short) 0);
				}
				return;
			} else if (packet_p._packetType == 6) {	 // DataResponce
				// Only an exact two-byte payload counts. A nonzero code starts a close, while zero
				// stops the packet's resends.
				if (packet_p._length != 2 || packet_p._packetData.length != 2) {
					return;
				}

				int errcode = ( ((int)packet_p._packetData[0] &0xff) << 8) +
						( ((int)packet_p._packetData[1] &0xff));
				if (errcode != 0) {
					// リレーエラー発生
					disconnect(true);
					return;
				}

				// 正常なデータ転送完了
				Integer key = new Integer(packet_p._sequenceNo);
				synchronized (this) {
					_sendTimeMap.remove(key);
					_sendCountMap.remove(key);
					TouPacket p1 = _sendPacketMap.remove(key);
					if (p1 == null) {
						return;
					}
				}
				return;
			} else if (packet_p._packetType == 7) {	 // CloseRequest受信時
				// Ignored unless all earlier peer data was delivered and all of this side's data
				// was acknowledged; otherwise the peer's timer resends it.
				if (_recvSequenceNo != packet_p._sequenceNo) {
					return;
				}

				// まだ送信済みデータの応答を受け取っていない場合は何もしない
				if (_sendPacketMap.size() > 0) {
					return;
				}

				// Moves through CLOSING so the response is sent, then disconnect(false) reaches
				// CLOSE and notifies.
				_status = P2pConnectionStatus.CLOSING;
				sendCloseResponce(packet_p._packetNo, packet_p._sequenceNo);
				disconnect(false);
				return;
			}
			break;
		case CLOSING:
			// CloseRequest受信時
			if (packet_p._packetType == 7) {
				// Both sides are closing. Unlike OPEN, any number not above the expected one is
				// accepted.
				if (_recvSequenceNo < packet_p._sequenceNo) {
					return;
				}

				// 自身のCloseRequest以外で、まだ送信済みデータの応答を受け取っていない場合は何もしない
				if (_sendPacketMap.size() > (_sendPacketMap.containsKey(_closeReqSeqNo) ? 1 : 0)) {
					return;
				}

				_status = P2pConnectionStatus.CLOSE;
				sendCloseResponce(packet_p._packetNo, packet_p._sequenceNo);
				disconnect(false);
				return;

			} else  if (packet_p._packetType == 6) {	 // CloseRequest送信中のDataResponce

				if (packet_p._length != 2 || packet_p._packetData.length != 2) {
					return;
				}

				int errcode = ( ((int)packet_p._packetData[0] &0xff) << 8) +
						( ((int)packet_p._packetData[1] &0xff));
				if (errcode != 0) {
					// リレーエラー発生
					disconnect(true);
					return;
				}

				// 正常なデータ転送完了
				Integer key = new Integer(packet_p._sequenceNo);
				synchronized (this) {
					_sendTimeMap.remove(key);
					_sendCountMap.remove(key);
					TouPacket p1 = _sendPacketMap.remove(key);
					if (p1 == null) {
						return;
					}
				}
				return;
			} else if (packet_p._packetType == 5) {	 // Dataのリクエスト
				// Dataを受け取る
				if (_recvSequenceNo > packet_p._sequenceNo) {
					sendDataResponce(packet_p, (short) 0);
				} else if (_recvSequenceNo == packet_p._sequenceNo) {
					sendDataResponce(packet_p, (short) 0);
					// クライアントにデータを転送
					if (!sendClient(packet_p._packetData)) {
						disconnect_forError();
						// 受信キューの開放
						for ( int i = 0 ; i < P2P_PACKET_RECV_BUFFER_SIZE ; i++ )
							_recvPacketMap[i] = null;
						return;
					}
					_recvSequenceNo++;
					TouPacket p1;
					while ((p1 = _recvPacketMap[_recvSequenceNo % P2P_PACKET_RECV_BUFFER_SIZE]) != null ) {
						// 受信キューのデータをクリア
						_recvPacketMap[_recvSequenceNo % P2P_PACKET_RECV_BUFFER_SIZE] = null;
						// 次のシーケンスデータを転送
						if (!sendClient(p1._packetData)) {
							disconnect_forError();
							// 受信キューの開放
							for ( int i = 0 ; i < P2P_PACKET_RECV_BUFFER_SIZE ; i++ )
								_recvPacketMap[i] = null;
							return;
						}
						_recvSequenceNo++;
					}
				} else if (_recvSequenceNo <= packet_p._sequenceNo && packet_p._sequenceNo <= (_recvSequenceNo + P2P_PACKET_RECV_BUFFER_SIZE - 1)) {
					// 受信した先のデータを確認できる範囲のデータの場合、ストック
					_recvPacketMap[packet_p._sequenceNo % P2P_PACKET_RECV_BUFFER_SIZE] = packet_p;
					// 受領報告のみ行う
					sendDataResponce(packet_p, (short) 0);
				}
				return;
			} else if (packet_p._packetType == 8) {		   // CloseResponse受信時
				// Any close response ends the session; its sequence number is not checked.
				_status = P2pConnectionStatus.CLOSE;
				disconnect(false);
				return;
			}
			break;
			}

	}



	/**
	 * Started on each successful open; it reads the local channel and forwards each chunk as a
	 * data request until the channel closes or the connection is torn down.
	 */
	protected class RelayThread extends Thread {
		public RelayThread() {
		}

		@Override
		public void run() {
			super.run();

			// データ受信用バッファ
			ByteBuffer dataBuffer;
			if(_encryptionType == 0) {
				dataBuffer = ByteBuffer.allocate(_maxDataSize);
			} else {
				// With encryption, the read buffer is 16 bytes smaller than the supported data
				// size.
				dataBuffer = ByteBuffer.allocate(_maxDataSize - 16);
			}

			if (_clientSocket == null) {
				return;
			}
			if (_clientSocket.isOpen() != true) {
				return;
			}
			// セレクター生成にて例外発生の場合は即時終了
			Selector selector = null;
			try {
				selector = Selector.open();
				if (selector != null)
					_clientSocket.register(selector, SelectionKey.OP_READ);
			} catch (IOException ex) {
				ex.printStackTrace();
				// A selector failure reports an open error even though the status is already OPEN.
				if (_listener != null) {
					_listener.didOpenError(_connectionNo);
				}
				return;
			}
			if (selector == null)
				return;

			boolean fatal = false;
			while (!fatal)
			{
				int ret = 0;
				try {
					ret = selector.select( 500 /*タイムアウト時間*/);
					if (ret < 0)
						break; //エラーつき終了
					// On a 500 ms timeout the thread exits only after a teardown has nulled the
					// channel.
					if (ret == 0) {
						if (_clientSocket == null) {
							break;
						} else {
							continue;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} catch  (CancelledKeyException  e) {
					e.printStackTrace();
					break;
				}

				Set<SelectionKey> readyKeys = selector.selectedKeys();

				// selectorが選択/通知したkeyをイテレータで取得(KeyはSelectorに登録されている)
				for (Iterator<SelectionKey> it = readyKeys.iterator(); it.hasNext();) {
					SelectionKey key = it.next();
					// Removing the key lets the selector report it again on the next readiness.
					it.remove();
					try {
						// readableのキーなら読み込む
						if (key.isValid() && key.isReadable()) {
							int r;

							// Back-pressure: nothing is read, and the key stays readable, so the
							// next select returns at once and the thread polls every 10 ms until
							// acknowledgements free the window.
							if (!isAppendable()) {
								// 未送信データが止まっている場合は 10ms のsleepを入れる
								try {
									Thread.sleep(10);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							} else {
								// チャンネル（ソケット）を取得
								SocketChannel sc = (SocketChannel) key.channel();
								// バッファをクリア
								dataBuffer.clear();

								r = 0;
								try {
									// Closed, interrupted and not-connected channels map to -1.
									// Any other IOException leaves the key loop directly; both
									// paths start a close and end the thread.
									r = sc.read(dataBuffer);
								} catch (ClosedByInterruptException ex) {
									ex.printStackTrace();
									r = -1;
								} catch (AsynchronousCloseException ex) {
									ex.printStackTrace();
									r = -1;
								} catch (NotYetConnectedException ex) {
									ex.printStackTrace();
									r = -1;
								} catch (ClosedChannelException ex) {
									ex.printStackTrace();
									r = -1;
								} catch (CancelledKeyException ex) {
									ex.printStackTrace();
									r = -1;
								} catch (IOException ex) {
									ex.printStackTrace();
									fatal = true;
									// 切断
									disconnect(true);
									break;
								}
								if (r == 0) {
									continue;
								}
								if (r < 0) {
									fatal = true;
									// 切断
									disconnect(true);
									continue;
								}

								// Only the first r bytes of the backing array are valid.
								byte[] dataBytes = dataBuffer.array();
								int dataLength = r;
								byte[] scramBuffer = new byte[dataLength];
								// Scrambled output is used when scrambleSelf reports a positive
								// result; otherwise the raw bytes are copied.
								if (_rl3Session == null ||
									_rl3Session.scrambleSelf(dataBytes, 0, dataLength, scramBuffer, 0) <= 0) {
									System.arraycopy(dataBytes, 0, scramBuffer, 0, dataLength);
								}

								// リモートにパケットを送信
								sendDataRequest(scramBuffer);
							}
						}
					} catch (CancelledKeyException ex) {
						ex.printStackTrace();
					}
				}
			}

			if (selector !=null) {
				try {
					selector.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Read by sendOpenRequest for its "userName" and "password" keys, so it must be set before
	 * connect.
	 */
	HashMap<String, String> _mapOpts = null;
    public void setOptOpts(HashMap<String, String> opts) {
    	_mapOpts = opts;
    }
	rl3Auth _rl3Auth = null;
	public void setOptAuth(rl3Auth rl3auth) {
		_rl3Auth = rl3auth;
	}
	/**
	 * Null until a handshake succeeds; while null, data passes unscrambled in both directions.
	 */
	rl3CipherSession    _rl3Session = null;
	rl3CipherSessionParam _rl3SessionParam = null;

	/**
	 * Passed to the log callback when a handshake response fails.
	 */
	TouClientCore _core = null;
	public void setOptCore(TouClientCore core) {
		_core = core;
	}
/**
 * Target address and port sent in the open request.
 */
protected  byte  _ipAddress[];
protected short  _portNo;
protected short  _paramType;
}
