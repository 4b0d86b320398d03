/*
 * Runs one client connection for a PIN code. The constructor turns option text into settings and
 * an rl3Auth. start then collects STUN and UPnP data on a worker thread, asks the broker for
 * device info (or for a route after a 404), and, depending on the chosen method, starts DdnsServer
 * relays or a P2pBundle. Status and error codes go through execCallbackWithLog, which calls the
 * client callback and, for standby and errors, sends an encoded note to the broker on a
 * LogOutputThread. Call createTouClientCore first, then start or startLocalConnect, and stop at
 * the end; _stopped and _ddnsServerList share the list's lock so stop and late server starts
 * cannot interleave.
 */
package jp.co.wellavio.touclientlibrary;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.wellavio.touclientlibrary.broker.BrokerCommunication;
import jp.co.wellavio.touclientlibrary.broker.BrokerConnectP2pInfo;
import jp.co.wellavio.touclientlibrary.broker.BrokerGetDeviceInfoInfo;
import jp.co.wellavio.touclientlibrary.broker.BrokerNotesNotificationInfo;
import jp.co.wellavio.touclientlibrary.broker.BrokerRouteInfo;
import jp.co.wellavio.touclientlibrary.cipher.rl3Auth;
import jp.co.wellavio.touclientlibrary.ddns.DdnsServer;
import jp.co.wellavio.touclientlibrary.p2p.P2pBundle;
import jp.co.wellavio.touclientlibrary.p2p.P2pCommonDataManager;
import jp.co.wellavio.touclientlibrary.stun.StunClientLogic;
import jp.co.wellavio.touclientlibrary.stun.StunClientLogicConfig;
import jp.co.wellavio.touclientlibrary.stun.StunInfo;
import jp.co.wellavio.touclientlibrary.upnp.UPnPInfo;
import jp.co.wellavio.touclientlibrary.upnp.UpnpClient;
import jp.co.wellavio.touclientlibrary.utlility.Base64;
import jp.co.wellavio.touclientlibrary.utlility.TouClientUtility;

/**
 * Implements P2pBundleEventListener so that a bundle created here can report its own disconnect
 * back through bundleDisconnect.
 */
public class TouClientCore implements P2pBundle.P2pBundleEventListener{
	
	//定数宣言
	/*	CALLBACK_CODE	*/
	public static final int ST_STUN_TEST_STATE = 10100;
	/**
	 * Status codes are all below 50000, so execCallbackWithLog hands them to callbackCLibStatus;
	 * only ST_STANDBY among them is also sent to the broker log.
	 */
	public static final int ST_STUN_TEST_FINISHED = 10101;
	public static final int ST_UPNP_COLLECT_EXTERNAL_IP = 10200;
	public static final int ST_UPNP_COLLECT_FINISHED = 10202;
	public static final int ST_BROKER_GET_ROUTE_FINISHED = 10300;
	public static final int ST_BROKER_CONNECT_P2P_FINISHED = 10301;
	public static final int ST_GET_CON_INFO_OK = 10000;
	public static final int ST_STANDBY = 10001;
	public static final int ST_DISCONNECT = 10002;
	public static final int ST_AUTH_ERROR = 20100;

	/**
	 * Codes of 50000 and above are errors: they go to callbackCLibError and are logged to the
	 * broker when requested. ERR_P2P_CONNECT_DEVICE_OVER, ERR_P2P_HOLE_PUNCHING and ERR_P2P_OPEN
	 * are not codes themselves but detail values passed as info with ERR_P2P.
	 */
	public static final int ERR_NO = 0;
	public static final int ERR_STUN = 50100;
	public static final int ERR_DOMAIN = 50300;
	public static final int ERR_BROKER = 50200;
	public static final int ERR_BROKER_GET_ROUTE = 50201;
	public static final int ERR_BROKER_CONNECT_P2P = 50202;
	public static final int ERR_BROKER_NOTES_NOTIFICATION = 50203;
	public static final int ERR_P2P = 50001;
	public static final int ERR_P2P_CONNECT_DEVICE_OVER = 1;
	public static final int ERR_P2P_HOLE_PUNCHING = 2;
	public static final int ERR_P2P_OPEN = 3;

	public static final int ERR_OFFLINE = 50000;

	/*	ptv2 routing	*/
	public static final int ROUTING_DIRECT = 1;
	/**
	 * The chosen ROUTING_* value is kept in _routing, passed in every callback parameter and
	 * printed in broker notes as DIRECT, DDNS, P2P, LDIR, LP2P or GP2P.
	 */
	public static final int ROUTING_DDNS = 2;
	public static final int ROUTING_P2P = 3;
	public static final int ROUTING_P2P_SP1104 = 13;
	public static final int ROUTING_GLOBAL_P2P = 23;
	public static final int ROUTING_LOCAL_DDNS = 11;

	/*	DdnsServer mode	*/
	private static final int DDNS_MODE_LOCAL = 1;
	/**
	 * Mode given to DdnsServer.createServer: the local mode is used for direct and local relays,
	 * the SSL mode for relays on the DDNS route.
	 */
	private static final int DDNS_MODE_SSL = 2;

	//コールバック用クラスフィールド
	protected TouClientCoreEventListener _listener = null;
	
	//クライアントメンバ
	public CLibInitParam _initParam = null;
	/**
	 * Must be an even-length hex string, because the constructor parses it two characters at a
	 * time into the key bytes given to rl3Auth.
	 */
	public String _pinCode = null;
	
	//内部制御用フィールド
	protected BrokerRouteInfo _brokerRouteInfo = null;
	protected BrokerConnectP2pInfo _brokerP2pInfo = null;
	/**
	 * Set by the STUN and UPnP listeners; the worker thread polls both every 100 ms and continues
	 * only when both are true.
	 */
	protected boolean _stunDidFinished = false;
	protected boolean _upnpDidFinished = false;
	protected StunInfo _stunInfo = null;
	protected UPnPInfo _upnpInfo = null;
	/**
	 * Guarded by its own monitor, together with _stopped, so that stop and addDdnsServer see one
	 * consistent state.
	 */
	protected ArrayList<DdnsServer> _ddnsServerList = new ArrayList<DdnsServer>();
	protected P2pBundle _bundle = null;
	/**
	 * One-entry map for the next note; LogOutputThread copies the reference when it is
	 * constructed, so each thread keeps its own map even after outputLog replaces this field.
	 */
	protected HashMap<String,String> _noteInfoMap = null;
	protected boolean _localMode = false;
	/**
	 * Set by stop under the list lock; addDdnsServer checks it so that a server started after stop
	 * is stopped instead of kept.
	 */
	private boolean _stopped = false;
	
	//インターフェース定義
	public interface TouClientCoreEventListener {
		public void touDisconnect(String pinCode);
	};

	//インタフェース実装：TouclientBundleのイベントリスナ
	@Override
	public void bundleDisconnect() {
		// Clears the reference first so that a later stop does not stop the same bundle again.
		_bundle = null;
		if (_listener != null) {
			_listener.touDisconnect(_pinCode);
		}
	}

	/**
	 * Key=value options from strOpts. The constructor reads some of them, the worker later reads
	 * priority, connMode and forceMethod, and the map is also handed to every relay server and
	 * bundle.
	 */
	HashMap<String, String> _mapOpts = new HashMap<String, String>();
	rl3Auth _rl3Auth = null;

	//ログ出力用の端末情報
	public String _gip = "";
	/**
	 * Terminal details for the broker log; execCallbackWithLog leaves out any of these that is
	 * empty.
	 */
	public String _eip = "";
	public String _dgw = "";
	public String _lip = "";
	public String _sysOs = "";
	public int _routing = 0;

	/**
	 * Factoryメソッド
	 * _pinCode:PINコード
	 * _listener:コールバックリスナ
	 * @return TouclientCoreのインスタンス
	 */
	public static TouClientCore createTouClientCore(
			CLibInitParam initParam, String strPinCode, TouClientCoreEventListener listener, String strOpts) {
		// Returns null when initParam is null or the PIN is null or empty; the listener and
		// strOpts may be null.
		if ((initParam == null)
				|| (strPinCode == null) || (strPinCode.isEmpty()))
			return null;
		return new TouClientCore( initParam, strPinCode, listener, strOpts );
	}
	private TouClientCore( CLibInitParam initParam, String strPinCode, TouClientCoreEventListener listener, String strOpts ) {
		_initParam = initParam;
		_pinCode = strPinCode;
		_listener = listener;

		// Each pair of hex digits becomes one byte, e.g. "0A1B" gives 0x0A, 0x1B. With an odd
		// length the last digit is dropped; a non-hex pair throws NumberFormatException.
		byte [] baTmpPin = new byte [strPinCode.length()/2];
		for (int i=0; i<baTmpPin.length; ++i)
			baTmpPin[i] = (byte)Integer.parseInt(strPinCode.substring((i*2),((i+1)*2)), 16);

		if (strOpts != null) {
			// Splits on CRLF or on any single line-break character. split with limit 2 keeps later
			// '=' in the value ("a=b=c" gives key a, value "b=c"); lines without '=' are ignored.
			String[] arStrOpt = strOpts.split("\r\n|[\n\r\u2028\u2029\u0085]");
			for (String strOpt : arStrOpt) {
				String [] arStrOpt2 = strOpt.split("=", 2);
				if (2 == arStrOpt2.length)
					_mapOpts.put(arStrOpt2[0], arStrOpt2[1]);
			}
		}
		// These options overwrite fields of the caller's initParam object itself, so the change is
		// visible wherever that object is used.
		if (_mapOpts.containsKey("centerServerAddr"))
			_initParam.setCenterServerAddr(_mapOpts.get("centerServerAddr"));
		if (_mapOpts.containsKey("priority"))
			_initParam.setPriority(Integer.parseInt(_mapOpts.get("priority")));
		if (_mapOpts.containsKey("termInfoKind"))
			_initParam.setTermInfoKind(_mapOpts.get("termInfoKind"));
		if (_mapOpts.containsKey("termInfoOs"))
			_initParam.setTermInfoOs(_mapOpts.get("termInfoOs"));
		if (_mapOpts.containsKey("termInfoOther"))
			_initParam.setTermInfoOther(_mapOpts.get("termInfoOther"));
		// A missing option becomes -1 in the rl3Auth settings; a present but non-numeric value
		// throws NumberFormatException here.
		int nConnMode=-1, nCipherMode=-1, nAuthMode=-1;
		nConnMode = (_mapOpts.containsKey("connMode") ? Integer.parseInt(_mapOpts.get("connMode")) : -1);
		nCipherMode = (_mapOpts.containsKey("connCipherMode") ? Integer.parseInt(_mapOpts.get("connCipherMode")) : -1);
		nAuthMode = (_mapOpts.containsKey("connAuthMode") ? Integer.parseInt(_mapOpts.get("connAuthMode")) : -1);
		_rl3Auth = new rl3Auth(1024, baTmpPin, nConnMode, nCipherMode, nAuthMode, 0, 0, 0);
	}

	//外部公開メソッド
	public void start(){
		// Resets routing, local mode and the collected state. Collection runs on a new thread, so
		// start returns at once.
		_routing = 0;
		_localMode = false;
		_stopped = false;
		// The worker thread polls these flags and reads these fields, so they must be reset before
		// it starts; otherwise results from a previous run would count as finished.
		_stunDidFinished = false;
		_upnpDidFinished = false;
		_stunInfo = null;
		_upnpInfo = null;
		NetworkInfoCollectThread thread = new NetworkInfoCollectThread();
		thread.start();
	}
	/**
	 * Works synchronously, with no STUN or broker step: it starts one local-mode relay per port
	 * toward strIpAddr and reports ST_STANDBY with the relays' own port numbers, in the same order
	 * as alRlPort. An empty list still reports ST_STANDBY with an empty list.
	 */
	public void startLocalConnect(String strIpAddr, ArrayList<Integer> alRlPort){
		_routing = ROUTING_LOCAL_DDNS;
		_stopped = false;
		ArrayList<Integer> alnPortNo = new ArrayList<Integer>();
		for( int nIdx = 0; nIdx < alRlPort.size(); nIdx++ ) {
			int nRlPort = alRlPort.get(nIdx);
			DdnsServer server = DdnsServer.createServer(51200, _initParam, _pinCode, DDNS_MODE_LOCAL);
			server.setOptAuth(_rl3Auth);
			server.setOptOpts(_mapOpts);
			server.setOptCore(this);

			server.setRelayInfo(strIpAddr, nRlPort);
			server.startServer();
			alnPortNo.add(server.getPortNo());
			addDdnsServer(server);
		}
		_localMode = true;
		execCallbackWithLog(true, this, ST_STANDBY, alnPortNo);
	}
	/**
	 * Clears the servers under the list lock, so any addDdnsServer that runs afterwards sees
	 * _stopped and stops its server. It then stops the bundle and closes the STUN socket, which is
	 * a static field shared by all instances.
	 */
	public void stop(){
		synchronized (_ddnsServerList) {
			_stopped = true;
			for (DdnsServer server : _ddnsServerList){
				server.stopServer();
			}
			_ddnsServerList.clear();
		}
		if (_bundle != null) {
			_bundle.stop();
			_bundle = null;
		}
		if(_stunsocket != null ){
			if (!_stunsocket.isClosed()) {
				_stunsocket.close();
			}
			_stunsocket = null;
		}
	}
	/**
	 * Registers a started server unless stop has already run; in that case the server is stopped
	 * outside the lock.
	 */
	private void addDdnsServer(DdnsServer server) {
		synchronized (_ddnsServerList) {
			if (!_stopped) {
				_ddnsServerList.add(server);
				return;
			}
		}
		server.stopServer();
	}
	/**
	 * Synchronized so that setting _noteInfoMap and creating the thread that captures it happen as
	 * one step. An empty note sends nothing.
	 */
	public synchronized void outputLog(String strNoteTime, String strNoteInfo) {
		if (!strNoteInfo.isEmpty()) {
			_noteInfoMap = new HashMap<String, String>();
			_noteInfoMap.put(strNoteTime, strNoteInfo);
			LogOutputThread thread = new LogOutputThread();
			thread.start();
		}
	}
	protected class LogOutputThread extends Thread implements BrokerCommunication.BrokerResultListener{
		private final HashMap<String, String> _noteInfo = _noteInfoMap;
		@Override
		public void run() {
			super.run();
			if( null != _noteInfo ){
				BrokerCommunication commInstance = BrokerCommunication.getInstance(this, _initParam.centerServerAddr, _initParam.centerServerPort, _initParam.encryptionScheme, _initParam.communicationType);
				commInstance.notesNotification(_pinCode, _noteInfo);
			}
		}
		@Override
		public void onBrokerConnectFinish(boolean successful, Object result) {
			// Passes false to execCallbackWithLog so that a failed notification does not start yet
			// another notification. Any non-zero result code counts as an error.
			if(null != result && result.getClass() == BrokerNotesNotificationInfo.class){
				BrokerNotesNotificationInfo info = (BrokerNotesNotificationInfo)result;
				if(info.getResultCode() != 0) {	// 0以外は全エラーと見做す
					execCallbackWithLog(false, TouClientCore.this, ERR_BROKER_NOTES_NOTIFICATION, info.getResultCode());
				}
			} else if (!successful) {
				execCallbackWithLog(false, TouClientCore.this, ERR_BROKER, null);
			} else if (null == result) {
				execCallbackWithLog(false, TouClientCore.this, ERR_BROKER, null);
			}
		}
	}
	
	//情報収集処理
	public static DatagramSocket  _stunsocket;
	/**
	 * Worker for start: runs STUN, then UPnP, waits for both, then asks the broker. It is also the
	 * listener for every broker reply, so the rest of the connection setup runs in
	 * onBrokerConnectFinish.
	 */
	protected class NetworkInfoCollectThread extends Thread implements StunClientLogic.StunClientLogicListener, UpnpClient.UpnpClientListener, BrokerCommunication.BrokerResultListener {
		@Override
		public void run() {
			super.run();

			// STUN情報収集
			collectStunInfo();

			// UPnP情報収集
			UpnpClient upnpClient = new UpnpClient();
			upnpClient.initialize( this );
			// When collect returns false the UPnP step counts as finished at once; otherwise
			// didUpnpInfoCollectFinish sets the flag.
			if (!upnpClient.collect()) {
				_upnpDidFinished = true;
			}

			//進捗状況待ち受け
			while((!_stunDidFinished) || (!_upnpDidFinished) ){
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Brokerへ情報送信
			if (_stunInfo == null) {
				execCallbackWithLog(true, TouClientCore.this, ERR_STUN, null);
			} else if (_stunInfo != null) {
				// A "priority" option overrides the init parameter value.
				int nPriority = _initParam.getPriority();
				if (  (_mapOpts != null) && (_mapOpts.containsKey("priority")) )
					nPriority = Integer.parseInt(_mapOpts.get("priority"));
				int nConnMode = 0;	//CONN_MODE_AUTO
				if (  (_mapOpts != null)
					&& (_mapOpts.containsKey("connMode")) )
					{
						if (1 == Integer.parseInt(_mapOpts.get("connMode")))
							nConnMode = 12;	//CONN_MODE_LOCAL ⇒ 12：LOCAL LAN ping to PS1104
					}

				// Priority 0 or 1 drops the cached method list for this PIN. Otherwise priority N
				// picks entry N-1 of the cached list, and its prefix maps to a fixed code.
				// Example: cache ["DDNS..","P2P.."] with priority 2 picks "P2P..", which gives 103
				// and then routing method 15.
				if (nPriority <= 1)
					TouClientLibrary._latestPinRouteCache.remove(_pinCode);
				if (TouClientLibrary._latestPinRouteCache.containsKey(_pinCode)) {
					ArrayList<String> alMethods = TouClientLibrary._latestPinRouteCache.get(_pinCode);
					String strMethod = "";
					if ((nPriority > 0) && (nPriority - 1 < alMethods.size()))
						strMethod = alMethods.get(nPriority - 1);
					else if (nPriority <= 0)
						if (alMethods.size() > 0)
							strMethod = alMethods.get(0);
					nPriority = -1;
					if (strMethod.startsWith("DIRECT"))
						nPriority = 101;
					if (strMethod.startsWith("DDNS"))
						nPriority = 102;
					if (strMethod.startsWith("LOCALP2P"))
						nPriority = 113;
					if (strMethod.startsWith("GLOBALP2P"))
						nPriority = 123;
					if (strMethod.startsWith("P2P"))
						nPriority = 103;
				}

				//PING_ROUTINGMETHOD定義に合わせて設定します。
				int nPing_RoutingMethod = nConnMode;
				if (101 == nPriority) {
					nPing_RoutingMethod = 30;	//PING_DIRECTSSLLOCAL_PS1200
				} else if (102 == nPriority) {
					nPing_RoutingMethod = 29;	//PING_DDNSSSLLOCAL_PS1200
				} else if (113 == nPriority) {
					nPing_RoutingMethod = 27;	//PING_P2PSSLLOCAL_PS1104
				} else if (123 == nPriority) {
					nPing_RoutingMethod = 23;	//PING_P2PSSLWAN_PS1104
				} else if (103 == nPriority) {
					nPing_RoutingMethod = 15;
				}
				
				BrokerCommunication commInstance = BrokerCommunication.getInstance( this, _initParam.centerServerAddr, _initParam.centerServerPort, _initParam.encryptionScheme, _initParam.communicationType );
				// The reply arrives in onBrokerConnectFinish as a BrokerGetDeviceInfoInfo.
				commInstance.getDeviceInfo( _pinCode, _upnpInfo, _stunInfo, _initParam, nPing_RoutingMethod, 31, TouClientCore.this );
			}
		}

		//STUN情報収集処理
		private void collectStunInfo() {
			// binding reports its result through didStunTestFinish, which sets _stunDidFinished.
			StunClientLogicConfig config = new StunClientLogicConfig();
			config.setServerAddress(_initParam.stunServerAddr, _initParam.stunServerPort);
			StunClientLogic logic = new StunClientLogic();
			logic.initialize(config, this);
			logic.binding();
		}

		////// interface:StunClientLogicListener /////////////////////////
		@Override
		public void didStunTestFinish(StunInfo stunInfo) {

			// The flag is set even when the info is null, so the worker stops waiting and then
			// reports ERR_STUN.
			_stunInfo = stunInfo;
			if( _stunInfo != null){
				HashMap<String,String>info = new HashMap<String, String>();
				info.put("LocalAddress" , _stunInfo.getLocalAddress());
				info.put("LocalPort" , String.valueOf(_stunInfo.getLocalPort()));
				info.put("MappedAddress" , _stunInfo.getMappedAddress());
				info.put("MappedPort" , String.valueOf(_stunInfo.getMappedPort()));
				info.put("NatBehavior" , _stunInfo.getNatBehavior());
				info.put("NatFiltering" , _stunInfo.getNatFiltering());

				execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_STUN_TEST_FINISHED, info );
			}
			 
			_stunDidFinished = true;
		}

		////// interface:UpNpClientListener /////////////////////////
		@Override
		public void didUpnpInfoCollectFinish(String externalIpAddr, String internalIpAddr,
				String vendor, String model) {
			// UPnP情報を保持
			if (externalIpAddr != null && !externalIpAddr.isEmpty()) {
				_upnpInfo = UPnPInfo.getInstance(externalIpAddr, vendor, model);
				execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_UPNP_COLLECT_EXTERNAL_IP, externalIpAddr );
			}

			// Empty or null values are left out of the map instead of being stored as empty
			// strings.
			HashMap<String,String> info = new HashMap<String, String>();
			//外部IPアドレス
			if( (externalIpAddr != null) && !externalIpAddr.isEmpty())
				info.put("ExternalAddress", externalIpAddr);
			//内部IPアドレス
			if( (internalIpAddr != null) && !internalIpAddr.isEmpty()) {
				info.put("LanAddress", internalIpAddr);
			}
			if( (vendor != null) && !vendor.isEmpty()) {
				info.put("VendorName", vendor);
			}
			if( (model != null) && !model.isEmpty()) {
				info.put("ModelName", model);
			}
			execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_UPNP_COLLECT_FINISHED, info );
			// Set last, so the worker sees _upnpInfo already stored when it continues.
			_upnpDidFinished = true;
		}

		////// interface:BrokerResultListener /////////////////////////
		@Override
		public void onBrokerConnectFinish(boolean successful, Object result) {
			// Dispatches on the exact class of the reply: BrokerRouteInfo comes from the getRoute
			// retry, BrokerConnectP2pInfo from connectP2P, and BrokerGetDeviceInfoInfo from the
			// first request. A failed call or a null result reports ERR_BROKER and disconnects.
			if (successful && result != null ) {
				if( result.getClass() == BrokerRouteInfo.class ){
					//Route情報をセットし各クライアントへコールバック通知
					BrokerRouteInfo info = (BrokerRouteInfo)result;
					// Result codes 0 and 2 are accepted; 2 forces method 123, a global P2P
					// connection.
					if ((info.getResultCode() != 0) && (2 != info.getResultCode())) {
						// エラーコードが出ていたらコールバック通知（Ptv2TouclientCore＝ＨＨ）へエラー通知。
						execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER_GET_ROUTE, info.getResultCode() );
						if (_listener != null) {
							_listener.touDisconnect(_pinCode);
						}
					} else {
						//route情報を保持
						_brokerRouteInfo = info;
						int nMethodNo = -1;
						int nConnMode = 0;
						String strMethod = null;
						// Priorities 101 to 123 name a method directly; otherwise priority N picks
						// the broker's method N-1, and an out-of-range value picks the first.
						// Example: priority 2 with methods [A,B] gives B, and 0 or 5 gives A. A
						// method that starts with none of DDNS, DIRECT or P2P starts nothing.
						nMethodNo = _initParam.getPriority();
						if (  (2 == info.getResultCode()) )
							nMethodNo = 123;	//優先経路：P2PSSLWAN_PS1104
						if( nMethodNo == 113) {
							strMethod = "P2P";
							nConnMode = 1;		//CONN_MODE_LOCAL
						} else if( nMethodNo == 123) {
							strMethod = "P2P";
							nConnMode = 2;		//CONN_MODE_GRLOBAL
						} else if( nMethodNo == 101) {
							strMethod = "DIRECT";
						} else if( nMethodNo == 102) {
							strMethod = "DDNS";
						} else if( nMethodNo == 103) {
							strMethod = "P2P";
						} else if( info.getMethods().size() == 0 ) {
							execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER_GET_ROUTE, 3 );
							if (_listener != null) {
								_listener.touDisconnect(_pinCode);
							}
							return;
						} else if( nMethodNo <= 0 || nMethodNo - 1 >= info.getMethods().size()) {
							//支給されたデフォルトのIndexにする 
							nMethodNo = 0;
							strMethod = info.getMethods().get(nMethodNo);
						} else {
							//優先経路の指定
							strMethod = info.getMethods().get(nMethodNo - 1);
						}
						// For DDNS the relay host name is built from the PIN and must resolve
						// before any relay starts; if it does not, ERR_DOMAIN is reported. After
						// that, one SSL-mode relay is started per DDNS port.
						if (strMethod.startsWith("DDNS")) {
							_routing = ROUTING_DDNS;
							// DDNSの場合
							if (_brokerRouteInfo.getDdnsPorts() == null) {
								//HHへエラー通知を行う。
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER, null );
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							} else {
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_BROKER_GET_ROUTE_FINISHED, info.getMethods() );
								InetAddress addr = null;
								String strRLAddr = "rl3-"+_pinCode+".ddns.example";
								try {
									addr = InetAddress.getByName(strRLAddr);
								} catch (Exception e) {
									e.printStackTrace();
									addr = null;
								}
								if( (addr == null) || (addr.getHostAddress() == null )|| (addr.getHostAddress() == "") ) {
									execCallbackWithLog(true, TouClientCore.this, ERR_DOMAIN, null);
									if (_listener != null) {
										_listener.touDisconnect(_pinCode);
									}
								}else{
									ArrayList<Integer> alnPortNo = new ArrayList<Integer>();
									for( int nIdx = 0; nIdx < _brokerRouteInfo.getDdnsPorts().size(); nIdx++ ) {
										int nRlPort = _brokerRouteInfo.getDdnsPorts().get(nIdx);
										DdnsServer server = DdnsServer.createServer(51200, _initParam, _pinCode, DDNS_MODE_SSL);
										server.setRelayInfo("rl3-"+_pinCode+".ddns.example", nRlPort);
										server.setOptAuth(_rl3Auth);
										server.setOptOpts(_mapOpts);
										server.setOptCore(TouClientCore.this);

										server.startServer();
										alnPortNo.add(server.getPortNo());
										addDdnsServer(server);
									}
									execCallbackWithLog(true, TouClientCore.this, ST_STANDBY, alnPortNo);
								}
							}
						}
						if (strMethod.startsWith("DIRECT")) {
							// DIRECTの場合
							_routing = ROUTING_DIRECT;

							// For DIRECT the relays point at the broker's direct address and
							// ports, in local mode.
							if (_brokerRouteInfo.getDirectPorts() == null){
								//HHへエラー通知を行う。
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER, null );
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							} else {
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_BROKER_GET_ROUTE_FINISHED, info.getMethods() );
								ArrayList<Integer> alnPortNo = new ArrayList<Integer>();
								for( int nIdx = 0; nIdx < _brokerRouteInfo.getDirectPorts().size(); nIdx++ ) {
									int nRlPort = _brokerRouteInfo.getDirectPorts().get(nIdx);
									DdnsServer server = DdnsServer.createServer(51200, _initParam, _pinCode, DDNS_MODE_LOCAL);
									server.setRelayInfo(_brokerRouteInfo.getDirectAddress(), nRlPort);
									server.setOptAuth(_rl3Auth);
									server.setOptOpts(_mapOpts);
									server.setOptCore(TouClientCore.this);

									server.startServer();
									alnPortNo.add(server.getPortNo());
									addDdnsServer(server);
								}
								execCallbackWithLog(true, TouClientCore.this, ST_STANDBY, alnPortNo);
							}
						}
						// P2P needs a second broker call; its BrokerConnectP2pInfo reply is
						// handled in the next branch.
						if( strMethod.startsWith("P2P") ) {
							//P2P用
							_routing = ROUTING_P2P;
							execCallbackWithLog(true, TouClientCore.this, ST_BROKER_GET_ROUTE_FINISHED, info.getMethods());
							BrokerCommunication commInstance = BrokerCommunication.getInstance( this, _initParam.centerServerAddr, _initParam.centerServerPort, _initParam.encryptionScheme, _initParam.communicationType );
							commInstance.connectP2P( _pinCode, _stunInfo , nConnMode, _initParam );
						}
					}
				} else if (result.getClass() == BrokerConnectP2pInfo.class) {
					_routing = ROUTING_P2P;
					BrokerConnectP2pInfo info = (BrokerConnectP2pInfo)result;
					if (info.getResultCode() != 0 ) {
						//エラー
						//HHへエラー通知を行う。
						execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER_CONNECT_P2P, info.getResultCode() );
						if (_listener != null) {
							_listener.touDisconnect(_pinCode);
						}
					} else {
						//P2Pパラメータを保持
						_brokerP2pInfo = info;
						//ドメインを本のP2PServerに書き換えします。
						String strRLAddr = _brokerP2pInfo.getAddress();
						// An empty address from the broker is replaced by the host name derived
						// from the PIN.
						if( strRLAddr == null || strRLAddr.length() <= 0 ){
							_brokerP2pInfo.setAddress("rl3-"+_pinCode+".ddns.example");
						}
						//callback通知
						execCallbackWithLog(true, TouClientCore.this, TouClientCore.ST_BROKER_CONNECT_P2P_FINISHED, info.getPort() );
						InetAddress addr = null;
						String strRLAddr1 = "rl3-"+_pinCode+".ddns.example";
						try {
							addr = InetAddress.getByName(strRLAddr1);
						} catch (Exception e) {
							e.printStackTrace();
							addr = null;
						}
						// The lookup only checks that the derived name resolves; the resolved
						// address itself is not used.
						if( (addr == null) || (addr.getHostAddress() == null )|| (addr.getHostAddress() == "") ) {
							execCallbackWithLog(true, TouClientCore.this, ERR_DOMAIN, null);
							if (_listener != null) {
								_listener.touDisconnect(_pinCode);
							}
						}else{
							//P2P接続開始
							short nBundleNo = P2pCommonDataManager.getInstance().getBundleNo();
							// A bundle number of -1 is reported as ERR_P2P with detail
							// ERR_P2P_CONNECT_DEVICE_OVER.
							if ( nBundleNo == -1 ){
								execCallbackWithLog(true, TouClientCore.this, ERR_P2P, ERR_P2P_CONNECT_DEVICE_OVER);
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							}
							else{
								// The bundle reuses the local port found by STUN. If start fails,
								// the bundle is stopped, cleared and a disconnect is reported; a
								// null bundle reports nothing.
								_bundle = P2pBundle.createBundle(_initParam, nBundleNo, _pinCode, _brokerP2pInfo, _stunInfo.getLocalPort(), TouClientCore.this);
								if(_bundle != null) {
									_bundle.setOptAuth(_rl3Auth);
									_bundle.setOptOpts(_mapOpts);
									_bundle.setOptCore(TouClientCore.this);
								}
								if(_bundle != null && !_bundle.start()){
									_bundle.stop();
									_bundle = null;
									if (_listener != null) {
										_listener.touDisconnect(_pinCode);
									}
								}
							}
						}
					}
				} else if (result.getClass() == BrokerGetDeviceInfoInfo.class){
					//1回目の失敗でなんも支給されてないので、ロジックをやり直す
					BrokerGetDeviceInfoInfo  info = (BrokerGetDeviceInfoInfo)result;
					if( info._resultCode != 0 ) {
						// On HTTP 404 the code falls back to getRoute, whose reply is handled by
						// the BrokerRouteInfo branch; any other failure ends with
						// ERR_BROKER_GET_ROUTE.
						if( 404 == info._httpResult ) {
							BrokerCommunication commInstance = BrokerCommunication.getInstance( this, _initParam.centerServerAddr, _initParam.centerServerPort, _initParam.encryptionScheme, _initParam.communicationType );
							commInstance.getRoute( _pinCode, _upnpInfo, _stunInfo, _initParam );
						}else{
							//エラー
							//HHへエラー通知を行う。
							execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER_GET_ROUTE, info._resultCode );
							if (_listener != null) {
								_listener.touDisconnect(_pinCode);
							}
						}
					} else {
						// A local copy, so that the settings below can drop authentication for
						// this route without changing _rl3Auth.
						rl3Auth rl3Auth = _rl3Auth;
						//Route情報をセットし各クライアントへコールバック通知
						if (!TouClientLibrary._latestPinRouteCache.containsKey(_pinCode) && info._methods != null && info._methods.size() > 0 )
							TouClientLibrary._latestPinRouteCache.put(_pinCode, info._methods);

						String strMethod = null;
						// Unlike the route branch, 113 and 123 map here to LOCALP2P and GLOBALP2P,
						// which have their own address, port and mode handling below.
						if (_initParam.getPriority() == 113) {
							strMethod = "LOCALP2P";
						} else if (_initParam.getPriority() == 123) {
							strMethod = "GLOBALP2P";
						} else if (_initParam.getPriority() == 101) {
							strMethod = "DIRECT";
						} else if (_initParam.getPriority() == 102) {
							strMethod = "DDNS";
						} else if (_initParam.getPriority() == 103) {
							strMethod = "P2P";
						} else {
							if (info._methods == null || info._methods.size() == 0) {
								//エラー
								strMethod = null;
							} else {
								//優先経路の指定
								if( _initParam.getPriority() > 0 && _initParam.getPriority()-1 < info._methods.size() ) {
									strMethod = info._methods.get(_initParam.getPriority() - 1);
								}else{
									if( info._methods.size() > 0 ) {
										strMethod = info._methods.get(0);
									}else{
										strMethod = null;
									}
								}
							}
						}
						//経路の強制指定があれば上書きする
						if (_mapOpts.containsKey("forceMethod")) {
							strMethod = _mapOpts.get("forceMethod");
						}
						//設定情報が無い場合、またはPORTS_MODEの先頭が1の場合は認証設定を使用しない
						if( (null == info._configRl3Info)
							|| info._configRl3Info.isEmpty() ) {
							rl3Auth = null;
						} else {
							HashMap<String,String> configRl3InfoMap = new HashMap<String, String>();
							String[] arStrOpt = info._configRl3Info.split("\r\n|[\n\r\u2028\u2029\u0085]");
							for (String strOpt : arStrOpt) {
								String [] arStrOpt2 = strOpt.split("=", 2);
								if (2 == arStrOpt2.length)
									configRl3InfoMap.put(arStrOpt2[0], arStrOpt2[1]);
							}
							String strLocalTime = configRl3InfoMap.get("LOCAL_TIME");	// LOCAL_TIME=1215004134
							String strPortsMode = configRl3InfoMap.get("PORTS_MODE");	// PORTS_MODE=1,1,0,0
							String strPortsCrypt = configRl3InfoMap.get("PORTS_CRYPT");	// PORTS_CRYPT=
							String strPortsAuth = configRl3InfoMap.get("PORTS_AUTH");	// PORTS_AUTH=
							// Authentication is dropped only when all four keys are present and
							// the first PORTS_MODE field is 1, e.g. "1,1,0,0". A non-numeric first
							// field throws NumberFormatException.
							if (  (null != strLocalTime)
								&& (null != strPortsMode)
								&& (null != strPortsCrypt)
								&& (null != strPortsAuth) ) {
								//"1"が先頭ならP2P経路であることを意味する
								String [] arStrPortsMode = strPortsMode.split(",");
								if ( (arStrPortsMode.length> 0)
									&& ( 1 == Integer.parseInt(arStrPortsMode[0])) )
									rl3Auth = null;
							}
						}
						if (strMethod == null) {
							//エラー
							//HHへエラー通知を行う。
							execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER_GET_ROUTE, 3 );
							if (_listener != null) {
								_listener.touDisconnect(_pinCode);
							}
							return;
						}
						// This branch uses the broker's global address as the relay target
						// directly, with no name lookup. ST_BROKER_GET_ROUTE_FINISHED is sent
						// before the address and port check.
						if( strMethod.startsWith("DDNS") ) {
							_routing = ROUTING_DDNS;
							if (info._ddnsPorts == null){
								//HHへエラー通知を行う。
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER, null );
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							} else {
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_BROKER_GET_ROUTE_FINISHED, info._methods);
								//DDNSサーバを起動
								if((info._grobalAddress == null)
									|| (info._grobalAddress.length() == 0)
									|| (info._ddnsPorts.size() == 0) )
								{
									//抽出エラー
									execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_DOMAIN, null );
									if (_listener != null) {
										_listener.touDisconnect(_pinCode);
									}
									return;
								}
								ArrayList<Integer> alnPortNo = new ArrayList<Integer>();
								for (Integer port : info._ddnsPorts) {
									DdnsServer server = DdnsServer.createServer(51200, _initParam, _pinCode, DDNS_MODE_SSL);
									server.setRelayInfo(info._grobalAddress, port);
									server.setOptAuth(rl3Auth);
									server.setOptOpts(_mapOpts);
									server.setOptCore(TouClientCore.this);

									server.startServer();
									alnPortNo.add(server.getPortNo());
									addDdnsServer(server);
								}
								execCallbackWithLog(true, TouClientCore.this, ST_STANDBY, alnPortNo);
							}
						}
					// For DIRECT the relays use the broker's local address and local ports in
					// local mode.
					if( strMethod.startsWith("DIRECT") ) {
							// DIRECTの場合
							_routing = ROUTING_DIRECT;

							if (info._localPorts == null){
								//HHへエラー通知を行う。
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_BROKER, null );
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							} else {
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ST_BROKER_GET_ROUTE_FINISHED, info._methods );
								ArrayList<Integer> alnPortNo = new ArrayList<Integer>();
								for (Integer port : info._localPorts) {
									DdnsServer server = DdnsServer.createServer(51200, _initParam, _pinCode, DDNS_MODE_LOCAL);
									server.setRelayInfo(info._localAddress, port);
									server.setOptAuth(rl3Auth);
									server.setOptOpts(_mapOpts);
									server.setOptCore(TouClientCore.this);

									server.startServer();
									alnPortNo.add(server.getPortNo());
									addDdnsServer(server);
								}
								execCallbackWithLog(true, TouClientCore.this, ST_STANDBY, alnPortNo);
							}
						}
						// nConnMode stays -1 for DDNS and DIRECT, so the P2P block below is
						// skipped. LOCALP2P and GLOBALP2P do not start with "P2P", so at most one
						// of these three branches applies.
						String strP2pIpAddr = null;
						int nP2pPort = -1;
						int nConnMode = -1;
						if( strMethod.startsWith("LOCALP2P") ) {
							strP2pIpAddr = info._localAddress;
							nP2pPort = info._localP2pPort;
							_routing = ROUTING_P2P_SP1104;
							nConnMode = 0;	//ローカル
						}
						if( strMethod.startsWith("GLOBALP2P") ) {
							strP2pIpAddr = info._grobalAddress;
							nP2pPort = info._globalP2pPort;
							_routing = ROUTING_GLOBAL_P2P;
							nConnMode = 1;	//グローバル
						}
						if( strMethod.startsWith("P2P") ) {
							strP2pIpAddr = info._grobalAddress;
							nP2pPort = info._p2pPort;
							_routing = ROUTING_P2P;
							nConnMode = 2;	//NUTS互換
						}
						if( nConnMode>=0 ) {
							//P2Pパラメータを保持
							execCallbackWithLog(true, TouClientCore.this, TouClientCore.ST_BROKER_GET_ROUTE_FINISHED, info._methods );
							// A missing address or a port of 0 or less is reported as ERR_DOMAIN.
							if( strP2pIpAddr == null || strP2pIpAddr.length() == 0 ||  nP2pPort <= 0) {
								//接続先情報が受け取れないので、エラーとする
								execCallbackWithLog( true, TouClientCore.this, TouClientCore.ERR_DOMAIN, null);
								if (_listener != null) {
									_listener.touDisconnect(_pinCode);
								}
							}else{
								//callback通知
								execCallbackWithLog(true, TouClientCore.this, TouClientCore.ST_BROKER_CONNECT_P2P_FINISHED, nP2pPort );
								//P2P接続開始
								short nBundleNo = P2pCommonDataManager.getInstance().getBundleNo();
								if ( nBundleNo == -1 ){
									execCallbackWithLog(true, TouClientCore.this, ERR_P2P, ERR_P2P_CONNECT_DEVICE_OVER);
									if (_listener != null) {
										_listener.touDisconnect(_pinCode);
									}
								} else {
									// Builds a reply object like the one connectP2P returns, so
									// createBundle gets the same input on both paths.
									BrokerConnectP2pInfo tmpInfo = new BrokerConnectP2pInfo();
									tmpInfo.setResultCode(0);
									tmpInfo.setAddress(strP2pIpAddr);
									tmpInfo.setPort(nP2pPort);
									
									_bundle = P2pBundle.createBundle( _initParam, nBundleNo, _pinCode, tmpInfo, _stunInfo.getLocalPort(), TouClientCore.this );
									if(_bundle != null) {
										_bundle.setOptAuth(rl3Auth);
										_bundle.setOptOpts(_mapOpts);
										_bundle.setOptCore(TouClientCore.this);
									}
									if(_bundle != null && !_bundle.start()){
										_bundle.stop();
										_bundle = null;
										if (_listener != null) {
											_listener.touDisconnect(_pinCode);
										}
									}
								}
							}
						}
					}
				}
			} else {
				execCallbackWithLog( false, TouClientCore.this, TouClientCore.ERR_BROKER, null );
				if (_listener != null) {
					_listener.touDisconnect(_pinCode);
				}
			}
		}
	}

	/**
	 * Maps a STUN mapping or filtering text to a short form, e.g. "Address Dependent Mapping"
	 * gives "AddressDependent". Null, unknown text or the Unknown variants give "Unknown".
	 */
	private static String _strNatBehaviorOrFilteringStringToSimpleString(String strSrcString){
		int nCode = -1;
		if (null != strSrcString) {
			//FILTERING
			if (strSrcString.equals("Unknown Filtering"))
				nCode = 0;
			if (strSrcString.equals("Direct Filtering"))
				nCode = 1;
			if (strSrcString.equals("Endpoint Independent Filtering"))
				nCode = 2;
			if (strSrcString.equals("Address Dependent Filtering"))
				nCode = 3;
			if (strSrcString.equals("Address and Port Dependent Filtering"))
				nCode = 4;
			//BEHAVIOR
			if (strSrcString.equals("Unknown Behavior"))
				nCode = 0;
			if (strSrcString.equals("Direct Mapping"))
				nCode = 1;
			if (strSrcString.equals("Endpoint Independent Mapping"))
				nCode = 2;
			if (strSrcString.equals("Address Dependent Mapping"))
				nCode = 3;
			if (strSrcString.equals("Address and Port Dependent Mapping"))
				nCode = 4;
		}
		switch (nCode) {
		case 1:
			return "Direct";
		case 2:
			return "EndpointIndependent";
		case 3:
			return "AddressDependent";
		case 4:
			return "AddressAndPortDependent";
		default:
			break;
		}
		return "Unknown";
	}

	/**
	 * With a null clientCore there is no callback, the PIN is empty, nothing is logged and "" is
	 * returned. A negative code calls neither callback method.
	 */
	public static String execCallbackWithLog(boolean bOutputLogToBroker, TouClientCore clientCore, int code, Object info ){
		CLibCallback callback =
			(clientCore != null
				? clientCore._initParam.getCallback()
				: null);
		String strPinCode = "";
		int nRouting = 0;
		if (clientCore != null) {
			strPinCode = clientCore._pinCode;
			nRouting = clientCore._routing;
		}
		if (null != callback) {
			CLibCallbackParam clCallbackParam = new CLibCallbackParam(code, strPinCode, nRouting, info);
			if ((code >= 0) && (code < 50000))
				callback.callbackCLibStatus(clCallbackParam);
			else if (code >= 50000)
				callback.callbackCLibError(clCallbackParam);
		}
		String strNoteInfo = "";
		if (!strPinCode.isEmpty()) {
			String strCode = "unknown";
			// Codes not listed here, such as the ERR_P2P_* detail values, are logged as "unknown".
			switch (code) {
				case TouClientCore.ST_GET_CON_INFO_OK: strCode = "ST_GET_CON_INFO_OK"; break;
				case TouClientCore.ST_STANDBY: strCode = "ST_STANDBY"; break;
				case TouClientCore.ST_DISCONNECT: strCode = "ST_DISCONNECT"; break;
				case TouClientCore.ST_AUTH_ERROR: strCode = "ST_AUTH_ERROR"; break;
				case TouClientCore.ERR_NO: strCode = "ERR_NO"; break;
				case TouClientCore.ERR_STUN: strCode = "ERR_STUN"; break;
				case TouClientCore.ERR_DOMAIN: strCode = "ERR_DOMAIN"; break;
				case TouClientCore.ERR_BROKER: strCode = "ERR_BROKER"; break;
				case TouClientCore.ERR_BROKER_GET_ROUTE: strCode = "ERR_BROKER_GET_ROUTE"; break;
				case TouClientCore.ERR_BROKER_CONNECT_P2P: strCode = "ERR_BROKER_CONNECT_P2P"; break;
				case TouClientCore.ERR_BROKER_NOTES_NOTIFICATION: strCode = "ERR_BROKER_NOTES_NOTIFICATION"; break;
				case TouClientCore.ERR_P2P: strCode = "ERR_P2P"; break;
				
				case TouClientCore.ST_STUN_TEST_STATE: strCode = "ST_STUN_TEST_STATE"; break;
				case TouClientCore.ST_STUN_TEST_FINISHED: strCode = "ST_STUN_TEST_FINISHED"; break;
				case TouClientCore.ST_UPNP_COLLECT_EXTERNAL_IP: strCode = "ST_UPNP_COLLECT_EXTERNAL_IP"; break;
				case TouClientCore.ST_UPNP_COLLECT_FINISHED: strCode = "ST_UPNP_COLLECT_FINISHED"; break;
				case TouClientCore.ST_BROKER_GET_ROUTE_FINISHED: strCode = "ST_BROKER_GET_ROUTE_FINISHED"; break;
				case TouClientCore.ST_BROKER_CONNECT_P2P_FINISHED: strCode = "ST_BROKER_CONNECT_P2P_FINISHED"; break;
				case TouClientCore.ERR_OFFLINE: strCode = "ERR_OFFLINE"; break;
			}
			String strRouting = "";
			switch (nRouting) {
				case TouClientCore.ROUTING_DIRECT: strRouting = "DIRECT"; break;
				case TouClientCore.ROUTING_DDNS: strRouting = "DDNS"; break;
				case TouClientCore.ROUTING_P2P: strRouting = "P2P"; break;
				case TouClientCore.ROUTING_LOCAL_DDNS: strRouting = "LDIR"; break;
				case TouClientCore.ROUTING_P2P_SP1104: strRouting = "LP2P"; break;
				case TouClientCore.ROUTING_GLOBAL_P2P: strRouting = "GP2P"; break;
			}
			// 待機開始とエラーのみブローカへログ送信
			if (  (TouClientCore.ST_STANDBY == code)
				|| (code >= 50000) ) {
				String strDetailInfo = null;
				// Only ERR_P2P on ROUTING_P2P turns an Integer detail into text, e.g. 1 gives
				// "ERR_CONNECT_DEVICE_OVER"; any other info is printed with toString. In that case
				// info must be an Integer, or the cast throws.
				if ( (ERR_P2P == code)
					&& (ROUTING_P2P == nRouting) ) {
					if (null != info) {
						int nErrCode = (Integer)info;
						switch (nErrCode) {
							case ERR_P2P_CONNECT_DEVICE_OVER: strDetailInfo = "ERR_CONNECT_DEVICE_OVER"; break;
							case ERR_P2P_HOLE_PUNCHING: strDetailInfo = "ERR_HOLE_PUNCHING"; break;
							case ERR_P2P_OPEN: strDetailInfo = "ERR_OPEN"; break;
						}
					}
				}
				if (null == strDetailInfo)
					if (null != info)
						strDetailInfo = info.toString();
					else
						strDetailInfo = "";
				// Fixed-width line: PIN, code padded to 5 characters, code name left-aligned in
				// 22, routing label in 6, then the detail.
				strNoteInfo = String.format("%s %5d %-22s %-6s %s", strPinCode, code, strCode, strRouting, strDetailInfo);

				// Collects KEY=value lines with CRLF endings, passes them through
				// TouClientUtility.rot47 and then Base64, and appends the result after the literal
				// text backslash-r backslash-n " DATA=".
				if (null != clientCore) {
					StringBuffer sbData = new StringBuffer();
					if (!clientCore._sysOs.isEmpty()) {
						sbData.append("SYS___OS=");
						sbData.append(clientCore._sysOs);
						sbData.append("\r\n");
					}
					if (!clientCore._gip.isEmpty()) {
						sbData.append("NET__GIP=");
						sbData.append(clientCore._gip);
						sbData.append("\r\n");
					}
					if (!clientCore._eip.isEmpty()) {
						sbData.append("NET__EIP=");
						sbData.append(clientCore._eip);
						sbData.append("\r\n");
					}
					if (!clientCore._dgw.isEmpty()) {
						sbData.append("NET__DGW=");
						sbData.append(clientCore._dgw);
						sbData.append("\r\n");
					}
					if (!clientCore._lip.isEmpty()) {
						sbData.append("NET__LIP=");
						sbData.append(clientCore._lip);
						sbData.append("\r\n");
					}
					StunInfo si = clientCore._stunInfo;
					if ( (si != null)
						&& (si.getNatBehavior() != null)
						&& (!clientCore._stunInfo.getNatBehavior().isEmpty()) ) {
						sbData.append("NAT_BEHV=");
						sbData.append(_strNatBehaviorOrFilteringStringToSimpleString(clientCore._stunInfo.getNatBehavior()));
						sbData.append("\r\n");
					}
					if ( (si != null)
						&& (si.getNatFiltering() != null)
						&& (!clientCore._stunInfo.getNatFiltering().isEmpty()) ) {
						sbData.append("NAT_FILT=");
						sbData.append(_strNatBehaviorOrFilteringStringToSimpleString(clientCore._stunInfo.getNatFiltering()));
						sbData.append("\r\n");
					}
					if (!TouClientLibrary_Config.APP_NAME().isEmpty()) {
						sbData.append("APP_NAME=");
						sbData.append(TouClientLibrary_Config.APP_NAME());
						sbData.append("\r\n");
					}
					if (!TouClientLibrary_Config.APP_VERSION().isEmpty()) {
						sbData.append("APP__VER=");
						sbData.append(TouClientLibrary_Config.APP_VERSION());
						sbData.append("\r\n");
					}
					if (!TouClientLibrary_Config.RL3_VERSION().isEmpty()) {
						sbData.append("TOU__VER=");
						sbData.append(TouClientLibrary_Config.RL3_VERSION());
						sbData.append("\r\n");
					}
					if (sbData.length() > 0) {
						strNoteInfo += "\\r\\n DATA=";
						strNoteInfo += Base64.encodeBytes(TouClientUtility.rot47(sbData.toString()).getBytes());
					}
					// The note goes to the broker only when requested; it is returned to the
					// caller either way.
					if (bOutputLogToBroker)
						clientCore.outputLog("", strNoteInfo);
				}
			}
		}
		return strNoteInfo;
	}
	
}
