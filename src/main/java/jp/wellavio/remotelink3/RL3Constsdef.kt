/*
 * Groups numeric result codes and server endpoint settings as compile-time constants in a
 * companion object, so callers use them through the class name without creating an instance.
 */
package jp.wellavio.remotelink3

/**
 * The class has no instance members and serves only as a namespace for its companion constants.
 */
class RL3Constsdef {
  companion object {
    //呼び出し成功可否
    const val RESULT_OK = 0

    //ng可否
    const val RESULT_CLIB_ERR_P2P_01 = 5000101
    /**
     * Each P2P code is 50001 followed by the two-digit suffix in its name, so P2P_03 is 5000103.
     */
    const val RESULT_CLIB_ERR_P2P_02 = 5000102
    const val RESULT_CLIB_ERR_P2P_03 = 5000103
    /**
     * The STUN, broker and domain base codes differ only in their third digit, which is 1, 2 and
     * 3.
     */
    const val RESULT_CLIB_ERR_STUN = 5010000
    const val RESULT_CLIB_ERR_BROKER = 5020000
    /**
     * Broker sub-codes put the group in the hundreds digit, with 1 for route lookup, 2 for P2P
     * connect and 3 for notes notification, and end in the name's suffix. For example,
     * CONNECT_P2P_81 is 5020281 and NOTES_NOTIFICATION_98 is 5020398.
     */
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_00 = 5020100
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_01 = 5020101
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_02 = 5020102
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_03 = 5020103
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_80 = 5020180
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_81 = 5020181
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_98 = 5020198
    const val RESULT_CLIB_ERR_BROKER_GET_ROUTE_99 = 5020199
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_00 = 5020200
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_01 = 5020201
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_02 = 5020202
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_03 = 5020203
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_04 = 5020204
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_80 = 5020280
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_81 = 5020281
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_98 = 5020298
    const val RESULT_CLIB_ERR_BROKER_CONNECT_P2P_99 = 5020299
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_00 = 5020300
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_01 = 5020301
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_80 = 5020380
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_81 = 5020381
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_98 = 5020398
    const val RESULT_CLIB_ERR_BROKER_NOTES_NOTIFICATION_99 = 5020399
    const val RESULT_CLIB_ERR_DOMAIN = 5030000

    //STUNサーバアドレス
    const val STUN_SERVER_ADDRESS = "stun-server.example"
    //STUNサーバポート
    const val STUN_SERVER_PORT = 3478
    //利用するサーバのポート番号
    const val CENTER_SERVER_PORT = 443

    //利用するサーバのアドレス
    const val CENTER_SERVER_ADDRESS = "center-server.example"

    //テスト用サーバ　アドレス
    const val CENTER_SERVER_ADDRESS_TEST = "center-server-test.example"

  }


}
