/*
 * Client entry point that keeps one TouClientCore per pin code in _coreMap. connect passes the
 * CLibInitParam stored by initialize (null before initialize) to
 * TouClientCore.createTouClientCore, starts the core in remote or local mode, and records it under
 * its pin. log forwards to a recorded core. disconnect stops and removes one core, or all of them,
 * on a separate thread while the caller waits. Core events come back through
 * TouClientCoreEventListener, and touDisconnect reuses the same disconnect path. Results are small
 * ints, with 0 meaning success.
 */
package jp.co.wellavio.touclientlibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.wellavio.touclientlibrary.broker.BrokerOob;

/***************************************************/
/**
	@class TouClientLibrary
	@brief RelayLink ClientLibrary class
 */
/***************************************************/
public class TouClientLibrary implements TouClientCore.TouClientCoreEventListener
{
	//######################################################################
	/** @brief	認証パラメータキー 0 : AccessPin、1 : ExecToken*/
	public static final String RL3_PARAM_KEY_CONNMODE = "connMode";

	/** @brief	認証パラメータキー 0:'0', 1:'1', 2:'Base64'*/
	public static final String RL3_PARAM_KEY_CONNCIPHERMODE = "connCipherMode";

	/** @brief	認証パラメータキー 0 : なし、1 : Basic認証 */
	public static final String RL3_PARAM_KEY_CONNAUTHMODE = "connAuthMode";
	//######################################################################
	/** @brief	認証パラメータキー Basic認証ユーザ名 */
	public static final String RL3_PARAM_KEY_USERNAME = "userName";

	/** @brief	認証パラメータキー Basic認証パスワード */
	public static final String RL3_PARAM_KEY_PASSWORD = "password";
	//######################################################################
	/** @brief	TOUサーバのパケットサイズ */
	public static final String RL3_PARAM_KEY_TOUPKTSIZ = "touPacketSize";

	/** @brief	優先ルートを指定 */
	public static final String RL3_PARAM_KEY_FORCEMETHOD = "forceMethod";
	//######################################################################
	/** @brief	プライオリティ */
	public static final String RL3_PARAM_KEY_priority = "priority";

	/** @brief	接続先センターサーバーのアドレス **/
	public static final String RL3_PARAM_KEY_centerServerAddr = "centerServerAddr";
	//######################################################################
	/** @brief KIND(機種名等) */
	public static final String RL3_PARAM_KEY_termInfoKind = "termInfoKind";

	/** @brief OS(OS名等) */
	public static final String RL3_PARAM_KEY_termInfoOs = "termInfoOs";

	/** @brief OTHER(バージョン等) */
	public static final String RL3_PARAM_KEY_termInfoOther = "termInfoOther";
	//######################################################################
	/** @brief Direct */
	public static final int RL3_CLIB_ROUTE_DIRECT	= 101;

	/** @brief DDNS */
	public static final int RL3_CLIB_ROUTE_DDNS		= 102;

	/** @brief P2P */
	public static final int RL3_CLIB_ROUTE_P2P		= 103;

	/** @brief LocalP2P */
	public static final int RL3_CLIB_ROUTE_LOCAL_P2P= 113;

	/** @brief GlobalP2P */
	public static final int RL3_CLIB_ROUTE_GLOBAL_P2P	= 123;

	/**最新のRoute情報を格納する */
	protected static HashMap<String,ArrayList<String>> _latestPinRouteCache = new HashMap<String,ArrayList<String>>();
	//######################################################################
	static
	{
		// JDK仕様のコネクションプーリングをOFFにする。
		//  JDK仕様のコネクションプーリングを使用すると、接続先となる対象が異なる場合に前回と同じセッションIDを返してしまい不具合
		System.setProperty( "http.keepAlive",  "false" );
		// These are JVM-wide system properties, set once when this class is first loaded, so they
		// also affect other HTTP connections in the same process.
		System.setProperty( "https.keepAlive", "false" );
	}

	///////////////////////////////////////////////////////
	//@public methods
	///////////////////////////////////////////////////////
	/***************************************************/
	/**
		@brief	初期化
		@param	[in] initParam 初期化パラメータ.
		@return ErrorCode
	 */
	/***************************************************/
	public int initialize( CLibInitParam initParam )
	{
		// A null argument is rejected with 1 and leaves any earlier parameters in place; a
		// non-null one replaces the reference used by later connect and oob calls.
		if ( initParam == null )
		{
			return 1;
		}
		_initParam = initParam;
		return 0;
	}

	/***************************************************/
	/**
		@brief	接続(AccessPin)
		@param	[in] pinCode PinCode.
		@return ErrorCode
	 */
	/***************************************************/
	public int connect( String pinCode )
	{
		// Builds the default block of key=value pairs joined by CRLF:
		// "connMode=1\r\nconnCipherMode=0\r\nconnAuthMode=0\r\ntouPacketSize=-1".
		String param = String.format( "%s=%d\r\n%s=%d\r\n%s=%d\r\n%s=%d",
									  RL3_PARAM_KEY_CONNMODE,			1,
									  RL3_PARAM_KEY_CONNCIPHERMODE,		0,
									  RL3_PARAM_KEY_CONNAUTHMODE,		0,
									  RL3_PARAM_KEY_TOUPKTSIZ,			-1
									  );
		return connect( pinCode, param );
	}

	/***************************************************/
	/**
		@brief	接続(AccessPin)
		@param	[in] pinCode PinCode.
		@param	[in] param パラメータ集.
		@return ErrorCode
	 */
	/***************************************************/
	public int connect( String pinCode, String param )
	{
		// Return codes are 1 for a missing pin, 2 if that pin already has a core, 3 if no core
		// could be created, and 0 once the core is started and stored.
		if ( ( pinCode == null ) || ( pinCode.length() == 0 ) )
		{
			return 1;
		}
		// Duplicate pins are refused so each pin maps to one core; the caller must disconnect
		// before connecting the same pin again.
		if ( _coreMap.containsKey( pinCode ) )
		{
			return 2;
		}

		TouClientCore tcCore = TouClientCore.createTouClientCore( _initParam, pinCode, this, param );
		if ( tcCore == null )
		{
			return 3;
		}
		// start runs before the map entry is added, so log and disconnect see the pin as connected
		// only after this method returns.
		tcCore.start();
		//------------------------------------------------------------------
		/// map格納
		//------------------------------------------------------------------
		_coreMap.put( pinCode, tcCore );
		return 0;
	}

	/***************************************************/
	/**
		@brief	接続(AccessPin)
		@param	[in] pinCode PinCode.
		@param	[in] localAddr ローカルアドレス.
		@param	[in] portList 使用するポートのリスト.
		@return ErrorCode
	 */
	/***************************************************/
	public int connect( String pinCode, String localAddr, ArrayList<Integer> portList )
	{
		// Uses the same default parameter block as the single-argument connect.
		String param = String.format( "%s=%d\r\n%s=%d\r\n%s=%d\r\n%s=%d",
									  RL3_PARAM_KEY_CONNMODE,			1,
									  RL3_PARAM_KEY_CONNCIPHERMODE,		0,
									  RL3_PARAM_KEY_CONNAUTHMODE,		0,
									  RL3_PARAM_KEY_TOUPKTSIZ,			-1
									  );
		return connect( pinCode, localAddr, portList, param );
	}

	/***************************************************/
	/**
		@brief	接続(AccessPin)
		@param	[in] pinCode PinCode.
		@param	[in] localAddr ローカルアドレス.
		@param	[in] portList 使用するポートのリスト.
		@param	[in] param パラメータ集.
		@return ErrorCode
	 */
	/***************************************************/
	public int connect( String pinCode, String localAddr, ArrayList<Integer> portList, String param )
	{
		//############################################
		/// Parameter Check
		//############################################
		if ( ( pinCode == null ) || ( pinCode.length() == 0 ) )
		{
			// Unlike the remote connect, all three inputs must be non-empty; any missing one gives
			// 1.
			return 1;
		}
		if ( ( localAddr == null ) || ( localAddr.length() == 0 ) )
		{
			return 1;
		}
		if ( ( portList == null ) || ( portList.size() == 0 ) )
		{
			return 1;
		}
		if ( _coreMap.containsKey( pinCode ) )
		{
			return 2;
		}

		TouClientCore tcCore = TouClientCore.createTouClientCore( _initParam, pinCode, this, param );
		if ( tcCore == null )
		{
			return 3;
		}
		// Cores created here begin through startLocalConnect with the given address and ports, in
		// place of start.
		tcCore.startLocalConnect( localAddr, portList );
		//------------------------------------------------------------------
		/// map格納
		//------------------------------------------------------------------
		_coreMap.put( pinCode, tcCore );
		return 0;
	}

	/***************************************************/
	/**
		@brief	切断
		@param	[in] pinCode PinCode.
		@return ErrorCode
	 */
	/***************************************************/
	public int disconnect( String pinCode )
	{
		// Only a non-empty pin with no core is rejected. A null or empty pin falls through and
		// means disconnect every core, and a known pin stops just that one.
		if ( ( pinCode != null ) && ( !pinCode.isEmpty() ) && ( _coreMap.containsKey( pinCode ) == false ) )
		{
			return 1;
		}
		// The work runs on a DisconnectThread, but join makes the call synchronous, so unless the
		// wait is interrupted the map no longer holds the pin(s) on return. An interrupt is only
		// printed, and 0 is still returned.
		DisconnectThread dt = new DisconnectThread( pinCode );
		dt.start();
		try
		{
			//------------------------------------------------------------------
			/// 本来非同期であるべきか..
			//------------------------------------------------------------------
			dt.join();
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Core callback that routes a core's disconnect event through the same path, so a null or
	 * empty pin here would stop all cores.
	 */
	@Override
	public void touDisconnect( String pinCode )
	{
		disconnect( pinCode );
	}

	/***************************************************/
	/**
		@brief	PeerアプリへメッセージをPush
		@param	[in] pinCode PinCode.
		@param	[in] locData locData
		@param	[in] pushData pushData
		@return ErrorCode
	 */
	/***************************************************/
	public int log( String pinCode, String locData, String pushData )
	{
		// Codes are 1 for any empty argument, 2 for a pin with no core, 3 for a core in local
		// mode, and 0 once outputLog has been called.
		if ( ( pinCode==null )||( pinCode.length()==0 ) )
		{
			return 1;
		}
		if ( ( locData==null )||( locData.length()==0 ) )
		{
			return 1;
		}
		if ( ( pushData==null )||( pushData.length()==0 ) )
		{
			return 1;
		}
		/// PINCodeの接続中判定
		if ( _coreMap.containsKey( pinCode ) == false )
		{
			return 2;
		}
		TouClientCore tc = _coreMap.get( pinCode );
		/// ローカル接続はログ送信無効
		if ( tc._localMode == true )
		{
			return 3;
		}
		tc.outputLog( locData, pushData );
		return 0;
	}

	/***************************************************/
	/**
		@brief	OOB
		@param	[in] data data
		@param	[in] mac mac
		@return String
	 */
	/***************************************************/
	public String oob( String data, String mac )
	{
		// Reads the center server address and port from the stored init parameters, so initialize
		// must have been called first; mac is passed before data, with a final true flag.
		BrokerOob br = new BrokerOob();
		String appName = br.oob(mac,data,_initParam.getCenterServerAddr(),_initParam.getCenterServerPort(),true);
		return appName;
	}
	///////////////////////////////////////////////////////
	//@public static methods
	///////////////////////////////////////////////////////
	public static Object getAppContext()
	{
		// Both methods delegate to TouClientLibrary_Config, so the context is shared process-wide
		// rather than per instance.
		return TouClientLibrary_Config.getAppContext();
	}

	public static boolean setAppContext( Object context )
	{
		return TouClientLibrary_Config.setAppContext( context );
	}

	///////////////////////////////////////////////////////
	//@protected properties
	///////////////////////////////////////////////////////
	///@brief 初期化パラメータ.
	protected CLibInitParam _initParam = null;

	/// @brief TouClientCoreオブジェクトを格納するmap.
	protected HashMap<String,TouClientCore> _coreMap = new HashMap<String,TouClientCore>();

	/***************************************************/
	/**
		@class	DisconnectThread
		@brief 切断処理実施用スレッド
	 */
	/***************************************************/
	private class DisconnectThread extends Thread
	{
		/***************************************************/
		/**
			@brief constructor
			@param	[in] pinCode PinCode.
		 */
		/***************************************************/
		public DisconnectThread( String pinCode )
		{
			_pinCode = pinCode;
		}

		/***************************************************/
		/**
			@brief	メイン処理
		 */
		/***************************************************/
		public void run()
		{
			// Thread.run does nothing here because no Runnable was given; the stop logic follows.
			super.run();
			//------------------------------------------------------------------
			/// PINCode == NULL : 全切断
			//------------------------------------------------------------------
			if ( ( _pinCode == null ) || ( _pinCode.isEmpty() ) )
			{
				// Entries are removed through the iterator so the map can be emptied while it is
				// walked; entries whose core is null are removed too.
				Iterator<String> iterator = _coreMap.keySet().iterator();
				while ( iterator.hasNext() ) 
				{
					String pinCode = iterator.next();
					TouClientCore tc = _coreMap.get( pinCode );
					if ( tc != null )
					{
						tc.stop();
					}
					//------------------------------------------------------------------
					/// map削除
					//------------------------------------------------------------------
					iterator.remove();
				}
			}
			else
			{
				// The entry is removed even when get returns null, so a pin mapped to null is also
				// cleared.
				TouClientCore tc = _coreMap.get( _pinCode );
				if ( tc != null )
				{
					tc.stop();
				}
				//------------------------------------------------------------------
				/// map削除
				//------------------------------------------------------------------
				_coreMap.remove( _pinCode );
			}
		}

		/****************
		 @protected properties
		 *****************/
		protected String _pinCode;
	}
}
