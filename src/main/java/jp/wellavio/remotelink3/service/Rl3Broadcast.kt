/*
 * Carries connection events from the service to the app through LocalBroadcastManager. The static
 * send helpers build an intent with one action plus a pincode, parameter data or error message
 * extra, and send nothing when the required value is null. An instance registers itself for the
 * three actions when constructed and turns each received intent into a listener call. Callers must
 * call unregister to remove it from the manager.
 */
package jp.wellavio.remotelink3.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.wellavio.remotelink3.data.RL3ParamData

/**
 * サービスからアプリへ情報を渡すため、ブロードキャストのフィルタリング
 */
class Rl3Broadcast(
    context: Context,
    private val
    listener: Rl3ReceiverListener
) : BroadcastReceiver() {

    private val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    init {
        val intentFilter = IntentFilter().apply {
            addAction(ACTION_CONNECT_TRY) // 接続準備
            addAction(ACTION_CONNECT_SUCCESS) // 接続発生
            addAction(ACTION_CONNECT_FAIL) // 接続失敗
        }
        manager.registerReceiver(this, intentFilter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The helpers always put at least one extra, so intents they send have non-null extras.
        val extras = intent.extras!!
        val data = extras.getSerializable(KEY_RL3_PARAM) as RL3ParamData?
        val pincode = extras.getString(KEY_PINCODE)
        val errMsg = extras.getString(KEY_ERR_MSG)

        when (intent.action) {
            // pincode!! relies on sendTryBroadcast sending only when a pincode is present.
            ACTION_CONNECT_TRY -> listener.onConnectTry(pincode!!)
            ACTION_CONNECT_SUCCESS -> {
                // Success with null data is not forwarded; sendSuccessBroadcast never sends it.
                if (data != null)
                    listener.onConnectSuccess(data)
            }
            ACTION_CONNECT_FAIL -> listener.onConnectFail(pincode!!, errMsg)
        }
    }

    fun unregister() {
        manager.unregisterReceiver(this)
    }

    companion object {
        val ACTION_CONNECT_TRY = "RL3_CONNECT_TRY"
        val ACTION_CONNECT_SUCCESS = "RL3_CONNECT_SUCCESS"
        val ACTION_CONNECT_FAIL = "RL3_CONNECT_FAIL"

        /**
         * Sender and receiver both read this constant, so the key only needs to match itself.
         */
        val KEY_RL3_PARAM = "RL2_PARAM"
        val KEY_PINCODE = "PINCODE"
        val KEY_ERR_MSG = "ERR_MSG"

        fun sendTryBroadcast(context: Context, pincode: String?) {
            pincode ?: return
            Intent(ACTION_CONNECT_TRY).apply {
                putExtra(KEY_PINCODE, pincode)
            }.let {
                LocalBroadcastManager.getInstance(context).sendBroadcast(it)
            }
        }

        fun sendSuccessBroadcast(context: Context, paramData: RL3ParamData?) {
            paramData ?: return
            Intent(ACTION_CONNECT_SUCCESS).apply {
                putExtra(KEY_RL3_PARAM, paramData)
            }.let {
                LocalBroadcastManager.getInstance(context).sendBroadcast(it)
            }
        }

        fun sendFailBroadcast(context: Context, pincode: String?, msg: String?) {
            pincode ?: return
            Intent(ACTION_CONNECT_FAIL).apply {
                putExtra(KEY_PINCODE, pincode)
                // With a null message the extra is left out, and onReceive passes null to
                // onConnectFail.
                msg?.let { putExtra(KEY_ERR_MSG, it) }
            }.let {
                LocalBroadcastManager.getInstance(context).sendBroadcast(it)
            }
        }
    }


}
