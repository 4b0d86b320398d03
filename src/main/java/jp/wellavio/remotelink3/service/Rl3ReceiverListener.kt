/*
 * Callbacks that Rl3Broadcast invokes for each connection try, success and failure event.
 */
package jp.wellavio.remotelink3.service

import jp.wellavio.remotelink3.data.RL3ParamData

/**
 * サービスからアプリへの応答用リスナー
 */
interface Rl3ReceiverListener {
    fun onConnectTry(pincode:String)
    fun onConnectSuccess(rl3ParamData: RL3ParamData?)
    fun onConnectFail(pincode:String, errMsg:String?)
}
