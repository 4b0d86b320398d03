/*
 * Turns connectivity broadcasts into connect and disconnect calls on a listener. Each broadcast
 * reads the active network from ConnectivityManager and stores it in networkInfo. A disconnect is
 * reported at once. A connect is posted on a Handler for one second later and fires only if
 * networkInfo still equals the network captured then, so a later broadcast that replaces
 * networkInfo cancels the earlier report.
 */
package jp.wellavio.remotelink3.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler

class NetworkReceiver(var mCallback: OnNetworkStateChangedListener) : BroadcastReceiver() {
    var networkInfo: NetworkInfo? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetworkInfo
        // No callback fires at all when there is no active network.
        if (net != null) {
            networkInfo = net
            val handler = Handler()
            when (networkInfo?.state) {
                NetworkInfo.State.CONNECTED -> handler.postDelayed({
                    // Notify only if the active network is still the same one after the delay
                    if (networkInfo != null && networkInfo!!.equals(net)) {
                        mCallback.onConnected()
                    }
                }, 1000)
                NetworkInfo.State.DISCONNECTED -> mCallback.onDisconnected()
                else -> {
                }
            }
        }
    }

    interface OnNetworkStateChangedListener {
        fun onConnected()
        fun onDisconnected()
    }
}
