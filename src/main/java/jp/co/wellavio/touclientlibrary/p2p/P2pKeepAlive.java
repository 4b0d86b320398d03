/*
 * Sends keep-alive packets over a P2pSocket from a daemon Timer and counts ticks that pass without
 * a reply. Each tick cancels the previous request's listener and increments the count. Once a tick
 * has gone unanswered, it asks the socket to reconnect. It then sends a new request with the task
 * registered as reply listener, and the reply resets the count to 0. When the count reaches
 * retryNumber + 1, the task stops the keep-alive and calls keepAliveError. stop nulls the socket
 * under the same lock that guards each send.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class P2pKeepAlive {
	/**************************************************************************
	 * メンバ変数.
	 **************************************************************************/
	protected volatile P2pSocket		_socket = null;//!< P2Pソケット.
	protected byte[]				_symmetricKey = null;			//!< 共通鍵.
	/**
	 * Replaced with a fresh counter on every start.
	 */
	protected volatile AtomicInteger	_errorCount = null;			//!< エラーカウンタ.
	protected int					_retryNumber = 0;				//!< 再送数.
	protected KeepAliveListener		_listener = null;				//!< リスナー.
	protected Timer					_timer = null;					//!< タイマー.
	/**
	 * Number of the last request sent; 0 means none has been sent, so there is nothing to cancel.
	 */
	protected int					_packetNo = 0;					//!< パケット番号.
	protected byte					_encryptionType = 0;			//!< 暗号化タイプ.
	protected P2pBundleDataManager	_bundleDataManager = null;		//!< バンドルデータ管理.

	/**************************************************************************
	 * 関数.
	 **************************************************************************/
	/**
	 * コンストラクタ.
	 * @param socket		P2Pソケット.
	 * @param encryptionType		暗号化タイプ.
	 * @param symmetricKey		共通鍵.
	 * @param manager			バンドルデータマネージャクラス.
	 * @param listener			リスナー指定.
	 */
	public P2pKeepAlive(P2pSocket socket, byte encryptionType, byte[] symmetricKey, P2pBundleDataManager manager,KeepAliveListener listener) {
		_socket = socket;
		_encryptionType	= encryptionType;
		_symmetricKey = symmetricKey;
		_bundleDataManager = manager;
		_listener = listener;
	}

	/**
	 * 開始.
	 * @param retryNumber		再送回数.
	 * @param interval		間隔(ミリ秒).
	 */
	public void start(int retryNumber,int interval) {
		// 初期化と開始.
		_errorCount = new AtomicInteger(0);
		_retryNumber = retryNumber;

		// Removes the reply listener of a request from an earlier run before the timer is
		// replaced, so a late reply to it cannot reset the new count.
		if (_packetNo != 0) {
			_socket.requestCancel(_packetNo);
		}

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}

		_timer = new Timer(true); // デーモンスレッドで実行.
		// Delay 0 runs the first tick at once; the daemon thread does not keep the JVM running.
		_timer.schedule(new KeepAliveTimerTask(),0,interval);
	}

	/**
	 * 停止.
	 */
	public void stop() {
		if (_socket != null) {
			if (_packetNo != 0) {
				_socket.requestCancel(_packetNo);
			}
		}

		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}

		// Nulling under the object lock means a tick already inside its send block finishes first,
		// and later ticks return at their socket check.
		synchronized (this) {
			_socket = null;
		}
	}

	/**
	 * 指定したパケット番号のパケットを受信.
	 * @param packet		受信したパケット.
	 */
	public void didReceived(TouPacket packet) {
		synchronized (this) {
			_errorCount.set(0);
		}
	}

	/**************************************************************************
	 * 内部クラス：キープアライブ用タイムアウト.
	 **************************************************************************/
	protected class KeepAliveTimerTask extends TimerTask implements P2pSocket.P2pSocketListener {
		/**************************************************************************
		 * 関数.
		 **************************************************************************/
		/* (非 Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			// Works on one snapshot of the socket even if stop nulls the field during the tick.
			P2pSocket socket = _socket;
			if (socket == null) {
				return;
			}


			if (_packetNo != 0) {
				socket.requestCancel(_packetNo);
			}

			synchronized (this) {
				_errorCount.addAndGet(1);
			}

			// Example with retryNumber 20: counts 1 to 20 each send a packet, and count 21 ends
			// the keep-alive.
			if (_errorCount.get() >= _retryNumber + 1) {
				// エラー終了.
				stop();
				if (_listener != null) {
					_listener.keepAliveError();
				}
				return;
			}

			// パケット送信.
			if (_errorCount.get() > 1) {
				socket.reconnect(5);
			}

			_packetNo = _bundleDataManager.getPacketNo();
			TouPacket	packet = TouPacket.createKeepAliveRequestPacket(_packetNo,_encryptionType,_symmetricKey);

			// Locks the outer object, as stop does, and re-reads the field, so no packet is sent
			// after stop has nulled it.
			synchronized (P2pKeepAlive.this) {
				if (_socket != null) {
					// P2pSocket stores this task as a listener only for packet types 5 and -2,
					// keyed by _packetNo.
					_socket.sendPacket(packet,this);
				}
			}
		}

		/**************************************************************************
		 * 関数:オブザーバ.
		 **************************************************************************/
		/* (非 Javadoc)
		 * @see jp.co.wellavio.touclientlibrary.p2p.P2pSocket.P2pSocketListener#didReceived(jp.co.wellavio.touclientlibrary.p2p.TouPacket)
		 */
		@Override
		public void didReceived(TouPacket packet) {
			// Called on the socket's receive thread when a packet matching the registered number
			// arrives.
			synchronized (this) {
				_errorCount.set(0);
			}
		}
	}

	/**************************************************************************
	 * インターフェース：KeepAliveListener.
	 **************************************************************************/
	/**
	 * キープアライブ用通知インターフェース.
	 */
	public interface KeepAliveListener {
		/**
		 * キープアライブエラー通知.
		 */
		public void keepAliveError();
	}

}
