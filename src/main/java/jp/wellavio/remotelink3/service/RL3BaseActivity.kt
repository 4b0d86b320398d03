/*
 * Base activity that ties its visible lifetime to RemoteLink3Service and to result broadcasts.
 * onStart creates an Rl3Broadcast with this activity as listener and binds the service. When
 * binding completes, mConnection stores the service instance and calls connectAll. onStop
 * unregisters the broadcast and unbinds the same mConnection, so starts and stops must stay
 * paired. The listener callbacks here only log, and subclasses may override them.
 */
package jp.wellavio.remotelink3.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

import androidx.appcompat.app.AppCompatActivity

import com.facebook.stetho.Stetho

import jp.wellavio.remotelink3.data.RL3ParamData

import timber.log.Timber

open class RL3BaseActivity : AppCompatActivity(), Rl3ReceiverListener {

    /**
     * Null until onServiceConnected runs, and not cleared on onStop or on disconnect.
     */
    var service: RemoteLink3Service? = null
    var broadcast: Rl3Broadcast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("onCreate")
    }

    override fun onStart() {
        super.onStart()


        // Recreated on each start, because onStop unregisters the broadcast and drops it.
        broadcast = Rl3Broadcast(applicationContext, this)

        Timber.d("onStart")

        Rl3ServiceUtils.bindService(applicationContext, mConnection)
        Stetho.initializeWithDefaults(this)
    }

    override fun onStop() {
        super.onStop()


        broadcast?.unregister()
        broadcast = null

        Rl3ServiceUtils.unbindService(applicationContext, mConnection)
    }

    override fun onConnectSuccess(rl3ParamData: RL3ParamData?) {
        Timber.d("onConnectSuccess")
    }

    override fun onConnectFail(pincode: String, errMsg: String?) {
        Timber.d("onConnectFail")
    }

    override fun onConnectTry(pincode: String) {
        Timber.d("onConnectTry")
    }

    /** Callbacks for service binding, passed to bindService()  */
    var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("Service connected :$name")

            // Bound to RemoteLink3Service, cast the IBinder and get the service instance
            val binder = service as RemoteLink3Service.Rl3Binder
            // The cast works only when the binder comes from the service's own Rl3Binder.
            this@RL3BaseActivity.service = binder.getService()

            try {
                this@RL3BaseActivity.service?.connectAll()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("Service disconnected :$name")
        }
    }
}
