/*
 * Sets up one peer-to-peer bundle and tears it down again. createBundle checks the arguments.
 * start then runs UDP hole punching and opens a P2pSocket on the same bind port, using the bundle
 * number, key and peer limits the puncher returned. It also starts a P2pKeepAlive over that socket
 * and one P2pTcpServer per registered entry, then reports the listening ports through the core
 * callback. Teardown runs on one of three paths: stop for a local close, didUnbundleRecieved when
 * the peer asks (on the socket's receive thread), and keepAliveError when replies stop (on the
 * keep-alive timer thread). setOptAuth, setOptOpts and setOptCore must be called before start,
 * because start reads those fields and passes them on.
 */
package jp.co.wellavio.touclientlibrary.p2p;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.wellavio.touclientlibrary.CLibInitParam;
import jp.co.wellavio.touclientlibrary.TouClientCore;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;
import jp.co.wellavio.touclientlibrary.cipher.rl3Auth;

/**
 * バンドルクラス.
 *
 */
public class P2pBundle implements P2pSocket.P2pSocketEventListener, P2pKeepAlive.KeepAliveListener {
	/**************************************************************************
	 * メンバ変数.
	 **************************************************************************/
	protected CLibInitParam			_initParam			= null;				//!< クライアントライブラリ初期化パラメータ.
	protected short					_bundleNo			= -1;				//!< バンドルNo.
	/**
	 * Every failure and teardown path releases this number to P2pCommonDataManager; _bundleNo
	 * stays -1 until hole punching supplies the negotiated one.
	 */
	protected short					_clientBundleNo		= -1;				//!< クライアントアプリが保持するバンドルNo.
	protected String				_pinCode			= null;				//!< PINコード.
	protected BrokerConnectP2pInfo	_p2pInfo			= null;				//!< P2P接続情報.
	protected int					_bindPortNo			= 0;				//!< ポートNo.
	protected P2pBundleEventListener _listener			= null;				//!< リスナー.
	protected P2pSocket				_socket				= null;				//!< P2Pソケット.
	protected P2pKeepAlive			_keepAlive			= null;				//!< キープアライブ.
	protected byte[]				_symmetricKey		= null;				//!< 共通鍵.
	protected byte					_encryptionType		= 0;				//!< 暗号化タイプ.
	protected ArrayList<P2pTcpServer> _tcpServerList	= new ArrayList<P2pTcpServer>();//!< TCPサーバーリスト.
	/**
	 * Each bundle has its own manager, which supplies packet and connection numbers; start sets
	 * its connection limit from the peer's value.
	 */
	protected P2pBundleDataManager	_bundleDataManager	= new P2pBundleDataManager(); //!< 情報保持.
	HashMap<String,String>			_mapOpts			= null;				//!< オプション(パケットサイズ等).
	rl3Auth							_rl3Auth			= null;				//!< 認証オプション.
	TouClientCore					_core				= null;				//!< コールバックコンテキスト.

	/**************************************************************************
	 * 関数.
	 **************************************************************************/
	/**
	 * コンストラクタ.
	 *
	 * @param initParam			初期化パラメータ.
	 * @param clientBundleNo	バンドルNo.
	 * @param pinCode			PINコード.
	 * @param p2pInfo			P2P情報.
	 * @param bindPortNo		UDPソケットのバインドポート.
	 * @param listener			バンドルリスナー.
	 */
	public P2pBundle(CLibInitParam initParam, short clientBundleNo, String pinCode, BrokerConnectP2pInfo p2pInfo, int bindPortNo, P2pBundleEventListener listener) {
		_initParam		= initParam;
		_clientBundleNo	= clientBundleNo;
		_bundleNo		= -1;
		_pinCode		= pinCode;
		_p2pInfo		= p2pInfo;
		_bindPortNo		= bindPortNo;
		_listener		= listener;
	}

	/**
	 * 生成.
	 *
	 * @param initParam		初期化パラメータ.
	 * @param clientBundleNo	バンドルNo.
	 * @param pinCode			PINコード.
	 * @param p2pInfo			P2P情報.
	 * @param bindPortNo		UDPソケットのバインドポート.
	 * @param listener			バンドルリスナー.
	 * @return	P2pBundle		P2pBundleインスタンス.
	 */
	public static P2pBundle createBundle(CLibInitParam initParam, short clientBundleNo, String pinCode, BrokerConnectP2pInfo p2pInfo, int bindPortNo, P2pBundleEventListener listener) {
		// Returns null instead of throwing when the init parameters, PIN code or P2P info are
		// missing, and an empty PIN counts as missing; listener may be null, and the bundle and
		// port numbers are not checked.
		if (initParam == null) {
			return null;
		}
		if (pinCode == null || pinCode.isEmpty()) {
			return null;
		}
		if (p2pInfo == null) {
			return null;
		}
		return new P2pBundle(initParam, clientBundleNo,pinCode,p2pInfo, bindPortNo,listener);
	}

	/**
	 * バンドルの開始.
	 *
	 * @return true	成功<br>
	 * 		   false 失敗
	 */
	public boolean start() {
		// UDPホールパンチング.
		int			packetSize = (_rl3Auth == null) ? -1 : 0;
		// packetSize starts at -1 without an auth object and at 0 with one. A "touPacketSize"
		// option overrides both, and Integer.parseInt throws NumberFormatException if its value is
		// not a decimal integer.
		if (_mapOpts != null) {
			if (_mapOpts.containsKey("touPacketSize")) {
				packetSize = Integer.parseInt(_mapOpts.get("touPacketSize"));
			}
		}
		UdpHolePuncher holePuncher = new UdpHolePuncher(_bindPortNo,_p2pInfo,_clientBundleNo, packetSize);
		// Nothing has been created yet on failure, so only the client bundle number needs
		// releasing before the error callback.
		if (!holePuncher.punching(10,1000)) {
			// パンチング失敗.
			P2pCommonDataManager.getInstance().releaseBundleNo(_clientBundleNo);
			TouClientCore.execCallbackWithLog(true, _core, 50001,2);
			return false;
		}

		// 情報保持.
		_bundleDataManager.chgMaxConnection(holePuncher.getPeerMaxConnection());
		_bundleNo = holePuncher.getBundleNo();
		_symmetricKey = holePuncher.getSymmetricKey();
		_encryptionType = holePuncher.getEncryptionType();
		short	paramType = holePuncher.getParamType();
		short	registCount = holePuncher.getRegistCount();

		// P2Pソケットの開始.
		_socket = new P2pSocket(_p2pInfo,_bindPortNo,this, _initParam, _pinCode, _bundleNo, holePuncher.getPeerMaxDataSize());
		// The socket binds the same _bindPortNo that was given to the puncher; P2pSocket clamps
		// the peer's max data size to 1024..32768.
		if (!_socket.open()) {
			// 失敗.
			P2pCommonDataManager.getInstance().releaseBundleNo(_clientBundleNo);
			TouClientCore.execCallbackWithLog(true, _core, 50001,3);
			return false;
		}
		
		// キープアライブの開始.
		_keepAlive = new P2pKeepAlive(_socket,_encryptionType,_symmetricKey,_bundleDataManager,this);
		// With 20 retries every 5000 ms, keepAliveError fires on the 21st consecutive tick without
		// a reply; if no reply ever comes, the ticks at 0, 5, ..., 100 s make 21 and the last one
		// triggers it.
		_keepAlive.start(20, 5000);	// 再送20回、5秒間隔.

		ArrayList<Integer> portList = new ArrayList<Integer> ();

		// Each TCP server gets its own port and address from the puncher but shares the socket,
		// key and data manager; the port it actually listens on is read back after startServer for
		// the success callback.
		for (int idx = 0; idx < registCount; ++idx) {
			// TCPサーバーの開始.
			P2pTcpServer	tcpServer = new P2pTcpServer(_bundleNo,_encryptionType,_symmetricKey,
															holePuncher.getPortNo(idx),
															paramType,
															holePuncher.getIpAddress(idx),
															_socket,
															_p2pInfo,
															_initParam,
															_bundleDataManager);
			tcpServer.setOptAuth(_rl3Auth);
			tcpServer.setOptOpts(_mapOpts);
			tcpServer.setOptCore(_core);
			tcpServer.startServer();
			portList.add(tcpServer.getPortNo());

			// The list is guarded by this because the three teardown paths iterate over it and
			// clear it from other threads.
			synchronized (this) {
				_tcpServerList.add(tcpServer);
			}
		}

		TouClientCore.execCallbackWithLog(true, _core, 10001,portList);
		return true;
	}

	/**
	 * バンドルの終了.
	 */
	public void stop() {
		// サーバーからバンドル削除通知.
		TouPacket	unbundleReq = TouPacket.createUnBundleRequestPacket(_bundleNo,_bundleDataManager.getPacketNo());
		P2pSocket	socket = _socket;
		if (socket != null) {
			socket.sendPacket(unbundleReq, null);
		}

		// バンドルNo.の解放.
		P2pCommonDataManager.getInstance().releaseBundleNo(_clientBundleNo);
		
		// キープアライブの停止.
		if (_keepAlive != null) {
			_keepAlive.stop();
			_keepAlive = null;
		}

		// TCPサーバーの終了.
		synchronized (this) {
			for (P2pTcpServer tcpServer : _tcpServerList) {
				tcpServer.stopServer();
			}
			_tcpServerList.clear();
		}

		// P2Pソケットを停止.
		socket = _socket;
		// The field is nulled before close, so the other paths see no socket while close runs.
		_socket = null;
		if (socket != null) {
			socket.close();
		}
	}

	/**************************************************************************
	 * インターフェースの実装：P2pSocketEventListener.
	 **************************************************************************/
	/* (非 Javadoc)
	 * @see jp.co.wellavio.touclientlibrary.p2p.P2pSocket.P2pSocketEventListener#didUnbundleRecieved(jp.co.wellavio.touclientlibrary.p2p.TouPacket)
	 */
	@Override
	public void didUnbundleRecieved(TouPacket packet) {
		// バンドル削除要求を受信したとき.
		// リクエストを受けてバンドル番号を解雇して完全終了.

		// バンドル削除応答パケットの送信.
		TouPacket	unbundleRes = TouPacket.createUnBundleResponsePacket(packet._bundleNo,packet._packetNo,0,_encryptionType,_symmetricKey);
		if (_socket != null) {
			_socket.sendPacket(unbundleRes, null);
		}

		// バンドル番号の解放.
		P2pCommonDataManager.getInstance().releaseBundleNo(_clientBundleNo);

		// キープアライブの停止.
		if (_keepAlive != null) {
			_keepAlive.stop();
			_keepAlive = null;
		}

		// TCPサーバーの終了.
		synchronized (this) {
			for (P2pTcpServer tcpServer : _tcpServerList) {
				tcpServer.stopServer();
			}
			_tcpServerList.clear();
		}

		// P2Pソケットを停止.
		if (_socket != null) {
			// This closes the socket whose receive thread is running this method. P2pSocket.close
			// nulls its socket field, so the receive loop exits on its next check after this call
			// returns.
			_socket.close();
			_socket = null;
		}

		// コールバック.
		TouClientCore.execCallbackWithLog(true, _core, 10002,null);

		//BundleEventListenerを通して通知.
		if (_listener != null) {
			_listener.bundleDisconnect();
		}
	}

	/**************************************************************************
	 * インターフェースの実装：KeepAliveListener.
	 **************************************************************************/
	@Override
	public void keepAliveError() {
		// バンドル番号の解放.
		P2pCommonDataManager.getInstance().releaseBundleNo(_clientBundleNo);

		// P2Pソケットを停止.
		P2pSocket	socket = _socket;
		_socket = null;
		if (socket != null) {
			socket.close();
		}

		// コールバック.
		TouClientCore.execCallbackWithLog(true, _core, 10002,null);

		// TCPサーバーの終了.
		synchronized (this) {
			for (P2pTcpServer tcpServer : _tcpServerList) {
				tcpServer.stopServer();
			}
			_tcpServerList.clear();
		}

		//BundleEventListenerを通して通知.
		if (_listener != null) {
			_listener.bundleDisconnect();
		}
	}

	/**************************************************************************
	 * パラメータセット.
	 **************************************************************************/
	/**
	 * 認証オプションのセット.
	 *
	 * @param rl3Auth 認証オブジェクト.
	 */
	public void setOptAuth(rl3Auth rl3Auth) {
		// Each of the three setters only stores its value, so it affects only a start call made
		// afterwards.
		_rl3Auth = rl3Auth;
	 }

 	/**
 	 * オプション情報のセット.
 	 *
 	 * @param mapOpts オプション情報.
 	 */
	public void setOptOpts(HashMap<String,String> mapOpts) {
		_mapOpts = mapOpts;
	}
	
	/**
	 * コールバック用コンテキスト.
	 * @param  core Touクライアントコア.
	 */
	public void setOptCore(TouClientCore core) {
		_core = core;
	}

	/**************************************************************************
	 * インターフェース：P2pBundleEventListener.
	 **************************************************************************/
	public interface P2pBundleEventListener {
		/**
		 * バンドル切断通知.
		 */
		public void bundleDisconnect();
	}
}
