/*
 * Hands out packet numbers per bundle and connection numbers from a pool shared by every bundle.
 * The connection-number set and counter are static and guarded by the class lock, while each
 * instance keeps its own limit set through chgMaxConnection. getConnectionNo reserves a number and
 * releaseConnectionNo frees it.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * バンドルデータ管理クラス.
 */
public class P2pBundleDataManager {
	/**************************************************************************
	 * 定数.
	 **************************************************************************/
	protected static final int		CONNECTION_MAX			= 16;			//!< サーバーによって変わるが基本16固定.

	/**************************************************************************
	 * メンバ変数.
	 **************************************************************************/
	protected static volatile CopyOnWriteArraySet<Short>	_connectionNoSet = new CopyOnWriteArraySet<Short>();		//!< コネクション番号セット.
	/**
	 * Static, so the round-robin position continues across bundles.
	 */
	protected static volatile AtomicInteger					_connectionNo = new AtomicInteger(0);		//!< コネクション番号アトミック.
	/**
	 * Per instance: each bundle numbers its packets independently.
	 */
	protected volatile AtomicInteger						_packetNo = new AtomicInteger(0);			//!< パケット番号アトミック.
	protected short											_maxConnection = CONNECTION_MAX;			//!< 最大コネクション数.

    final Logger logger = Logger.getLogger("SampleLogging");

	/**************************************************************************
	 * 関数.
	 **************************************************************************/
	/**
	 * 最大コネクション数の設定.
	 * @param maxConnection	最大コネクション数.
	 */
	protected void chgMaxConnection(short maxConnection) {
		_maxConnection = maxConnection;
		// Clamps into 1..255: zero or a negative value becomes 16, and 300 becomes 255.
		if (_maxConnection <= 0) {
			_maxConnection = CONNECTION_MAX;
		}

		if (_maxConnection > 255) {
			_maxConnection = 255;
		}
	}

	/**
	 * コネクションNoの取得.
	 */
	protected synchronized short getConnectionNo() {
		// Takes the class lock because the set and counter are static; the method's own
		// synchronized locks only this instance.
		synchronized (P2pBundleDataManager.class) {
		// Gives -1 once the shared set holds as many numbers as this instance's limit.
		if (_connectionNoSet.size() >= _maxConnection) {
			// 上限に達しているので番号の割振りは出来ない.
			return -1;
		}

		int	inNo = -1;
		// Round-robin from the last number handed out, wrapping to 1, so numbers stay in 1..limit.
		// Example: limit 3 with the counter at 3 gives 4, which resets to 1; if 1 is taken, the
		// next pass tries 2.
		for (int i = 0; i < _maxConnection; ++i) {
			inNo = _connectionNo.incrementAndGet();
			if (inNo > _maxConnection) {
				_connectionNo.set(1);
				inNo = 1;
			}

			if (!_connectionNoSet.contains((short)inNo)) {
				_connectionNoSet.add((short)inNo);
				break;
			}
		}

		return (short)inNo;
		}
	}

	/**
	 * コネクションNoの解放.
	 * @param connectionNo	コネクション番号.
	 */
	protected synchronized void releaseConnectionNo(short connectionNo) {
		_connectionNoSet.remove(connectionNo);
	}

    /**
     * パケットNo.の取得.
     */
	public synchronized int getPacketNo() {
		// Skips 0 when the counter wraps around to it; P2pKeepAlive treats packet number 0 as no
		// request outstanding.
		int		pNo = _packetNo.addAndGet(1);
		if (pNo == 0) {
			pNo = _packetNo.addAndGet(1);
		}
		return pNo;
	 }
}
