package jp.co.wellavio.touclientlibrary;

/**	@class	CLibConstats
	@brief	定数定義クラス
 */
public class CLibConstats
{
	//==============================
	//	定数
	//==============================
	/** @brief CoreのステータスがDisconnectのとき. */
	public static final int CLIB_ST_DISCONNECT 		= 10002;

	/** @brief Core初期化直後のステータス. */
	public static final int CLIB_ST_STANDBY		 	= 10001;

	/** @brief Coreが外部からの接続を受け付けた時のステータス. */
	public static final int CLIB_ST_GET_CON_INFO_OK	= 10000;

	/** @brief 認証エラーが発生した時のステータス. */
	public static final int CLIB_ST_AUTH_ERROR 		= 20100;

	/** @brief STUNサーバとの接続テストの結果をプッシュする. */
	public static final int CLIB_ST_STUN_TEST_STATE = 10100;

	/** @brief STUNサーバとの接続テストを完了した時のステータス. */
	public static final int CLIB_ST_STUN_TEST_FINISHED = 10101;

	/** @brief UPnPノードからの外部IPの取得を行う.*/
	public static final int CLIB_ST_UPNP_COLLECT_EXTERNAL_IP = 10200;

	/** @brief UPnPノードからの外部IPの取得を完了した時のステータス. */
	public static final int CLIB_ST_UPNP_COLLECT_FINISHED = 10202;

	/** @brief	Route取得が完了した時のステータス. */
	public static final int CLIB_ST_BROKER_GET_ROUTE_FINISHED 		= 10300;

	/** @brief	HolePunchingによるP2P接続完了ステータス. */
	public static final int CLIB_ST_BROKER_CONNECT_P2P_FINISHED 	= 10301;

	/** @brief	エラー番号(正常) */
	public static final int CLIB_ERR_NO = 0;

	/** @brief	エラー番号(オフラインエラー) */
	public static final int CLIB_ERR_OFFLINE = 50000;

	/** @brief	エラー番号(P2P接続エラー) */
	public static final int CLIB_ERR_P2P = 50001;

	/** @brief	エラー番号(STUNエラー) */
	public static final int CLIB_ERR_STUN = 50100;

	/** @brief	エラー番号(Brokerサーバー制御エラー) */
	public static final int CLIB_ERR_BROKER = 50200;

	/** @brief	エラー番号(Brokerサーバー制御エラー - 経路情報取得エラー) */
	public static final int CLIB_ERR_BROKER_GET_ROUTE = 50201;

	/** @brief	エラー番号(Brokerサーバー制御エラー - P2P接続エラー) */
	public static final int CLIB_ERR_BROKER_CONNECT_P2P = 50202;

	/** @brief	エラー番号(Brokerサーバー制御エラー - 通知エラー) */
	public static final int CLIB_ERR_BROKER_NOTES_NOTIFICATION = 50203;

	/** @brief	エラー番号(DomainServerエラー) */
	public static final int CLIB_ERR_DOMAIN = 50300;

	/** @brief エラー詳細コード(200系のエラー) ： 接続しようとした台（TOUサーバ）の上限までのP2P接続が完了 */
	public static final int CLIB_P2P_ERR_CONNECT_DEVICE_OVER = 1;

	/** @brief エラー詳細コード(200系のエラー) ： HolePunchingによるP2P接続に失敗 */
	public static final int CLIB_P2P_ERR_HOLE_PUNCHING = 2;

	/** @brief エラー詳細コード(200系のエラー) ： TOUサーバのオープンに失敗 */
	public static final int CLIB_P2P_ERR_OPEN = 3;

	/** @brief Route(Direct(外部IP:ファイアウォールなし)) */
	public static final int CLIB_ROUTE_DIRECT 		= 101;

	/** @brief Route(DDNS) */
	public static final int CLIB_ROUTE_DDNS 		= 102;

	/** @brief Route(RSSRV P2P) */
	public static final int CLIB_ROUTE_P2P			= 103;

	/** @brief Route(LocalP2P) */
	public static final int CLIB_ROUTE_LOCAL_P2P	= 113;

	/** @brief Route(GlobalP2P) */
	public static final int CLIB_ROUTE_GLOBAL_P2P	= 123;

	/** @brief Routing(NON) */
	public static final int CLIB_ROUTING_UNKNOWN	= 0;

	/** @brief Routing(Direct) */
	public static final int CLIB_ROUTING_DIRECT		= 1;

	/** @brief Routing(DDNS) */
	public static final int CLIB_ROUTING_DDNS		= 2;

	/** @brief Routing(P2P) */
	public static final int CLIB_ROUTING_P2P		= 3;

	/** @brief Routing(LocalDirect(内部IP:ファイアウォールなし)) */
	public static final int CLIB_ROUTING_LDIRECT	= 11;

	/** @brief Routing(LocalP2P) */
	public static final int CLIB_ROUTING_LP2P		= 13;

	/** @brief Routing(GlobalP2P) */
	public static final int CLIB_ROUTING_GP2P		= 23;
}
