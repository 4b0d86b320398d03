package jp.co.wellavio.touclientlibrary.p2p;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide allocator of bundle numbers 0..255 behind a lazily created singleton. getBundleNo
 * reserves the lowest free number, or returns -1 when all 256 are taken, and releaseBundleNo frees
 * one; freeing a number not held changes nothing. Both methods synchronize on the single instance,
 * so two threads cannot reserve the same number.
 */
public class P2pCommonDataManager {
	/**************************************************************************
	 * 定数.
	 **************************************************************************/
	protected static final int		BUNDLE_MAX			= 256;					//!< バンドル最大数.

	/**************************************************************************
	 * メンバ変数(PublicBundle).
	 **************************************************************************/
	protected static volatile P2pCommonDataManager			_instance = null;		//!< シングルトン.
	protected static volatile CopyOnWriteArraySet<Short>	_bundleNoSet = new CopyOnWriteArraySet<Short>();		//!< バンドル番号セット.


	/**************************************************************************
	 * 関数(PublicBundle).
	 **************************************************************************/
	/**
	 * 唯一のインスタンス取得.
	 * @return	インスタンス.
	 */
	public static synchronized P2pCommonDataManager getInstance() {
		if (_instance == null) {
			_instance = new P2pCommonDataManager();
		}

		return _instance;
	}

	/**
	 * バンドルNoの取得.
	 * @return	バンドルNo
	 */
	public synchronized short getBundleNo() {
		if (_bundleNoSet.size() == BUNDLE_MAX) {
			// すでに限界に達しているため、新たにバンドルNo.は設定できない.
			return -1;
		}

		// A linear scan picks the lowest free number: with 0, 1 and 3 taken, it returns 2.
		for (short i = 0; i < BUNDLE_MAX; ++i) {
			if (!_bundleNoSet.contains(i)) {
				_bundleNoSet.add(i);
				return i;
			}
		}

		return -1;
	}

	/**
	 * バンドルNoの解放.
	 * @param bundleNo	バンドルNo.
	 */
	public synchronized void releaseBundleNo(short bundleNo) {
		// バンドルNoの解放.
		_bundleNoSet.remove(bundleNo);
	}


}
