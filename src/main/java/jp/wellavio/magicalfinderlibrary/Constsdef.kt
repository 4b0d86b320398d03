package jp.wellavio.magicalfinderlibrary

/**
 * Port, timeout, buffer size and command codes for discovery. The reply codes from 5 upward use
 * the same numbers as DeviceType.type (APF_WCB_REPLY 18 is Converter, for example), so a change on
 * one side must be made on the other. Codes 16, 17 and 21 have no DeviceType entry.
 */
object Constsdef {
    /*!
 	 * @brief	ブロードキャスト通信のポート番号を定義します。
 	 */
    const val PORT = 51065

    /*!
     * @brief	通信タイムアウト設定値(ミリ秒)を定義します。
     */
    const val WAIT_TIME = 10000

    /*!
     * @brief 送受信バッファーのサイズ。
     */
    const val BUFF_SIZE = 132

    /*!
 	 * @brief 処理コマンド：デバイスの検索。
 	 */
    const val APF_DISCOVER = 0

    /*!
     * @brief 処理コマンド：デバイスからの応答受信。
     */
    const val APF_REPLY = 1

    /*!
     * @brief 処理コマンド：デバイスの設定。
     */
    const val APF_SETUP = 2

    /*!
     * @brief 処理コマンド：デバイスの認証。
     */
    const val APF_AUTH = 3

    /*!
     * @brief 処理コマンド：デバイスのロック、ロック解除。
     */
    const val APF_UNLOCK = 4

    /*!
     *  @brief 処理コマンド：無線ルータからの応答。
     */
    const val APF_RR_REPLY = 5

    /*!
     * @brief 処理コマンド：無線アクセスポイントからの応答。
     */
    const val APF_RA_REPLY = 6

    /*!
     *  @brief 処理コマンド：HDDからの応答。
     */
    const val APF_LANDISK_REPLY = 7

    /*!
     * @brief 処理コマンド：無線ルータからの応答。
     */
    const val APF_WAP_REPLY = 16

    /*!
     * @brief 処理コマンド：無線親機からの応答。
     */
    const val APF_WRT_REPLY = 17

    /*!
     * @brief 処理コマンド：無線子機からの応答。
     */
    const val APF_WCB_REPLY = 18

    /*!
     * @brief 処理コマンド：無線中継機からの応答。
     */
    const val APF_WRP_REPLY = 19

    /*!
     * @brief 処理コマンド：Wireless router iPlugからの応答。
     */
    const val APF_WIFIODD_REPLY = 27

    /*!
     * @brief 処理コマンド：無線子機（ワイヤレスプラグ）からの応答。
     */
    const val APF_WSS_REPLY = 28

    /*!
     * @brief 処理コマンド：ルーター系からの応答。
     */
    const val  APF_RT_REPLY = 20

    /*!
     * @brief 処理コマンド：NASシリーズからの応答。
     */
    const val APF_NAS_REPLY = 21

    /*!
     * @brief 処理コマンド：IPカメラ系からの応答。
     */
    const val APF_IPCAM_REPLY = 22

    /*!
     * @brief 処理コマンド：STB系からの応答。
     */
    const val APF_STB_REPLY = 23

    /*!
     * @brief 処理コマンド：IPTuner系からの応答。
     */
    const val APF_IPTUNER_REPLY = 24

    /*!
     * @brief 処理コマンド：VPNBox系からの応答。
     */
    const val APF_VPNBOX_REPLY = 25

    /*!
     * @brief 処理コマンド：無線子機（WiredDevice）からの応答
     */
    const val APF_WIRED_DEVICE_REPLY = 26
}
