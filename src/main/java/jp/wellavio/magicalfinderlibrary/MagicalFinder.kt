package jp.wellavio.magicalfinderlibrary

import android.content.Context
import android.net.wifi.WifiManager

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import jp.wellavio.magicalfinderlibrary.communicate.ReceivePacket2
import jp.wellavio.magicalfinderlibrary.communicate.SendPacket

class MagicalFinder(hasAppContext: Context) {

    private val receivePacket2 = ReceivePacket2()

    private var compositeDisposable = CompositeDisposable()

    private var multicastLock: WifiManager.MulticastLock? = null

    private val findedDevices = ArrayList<String>()

    private var searchGeneration = 0

    init {
        multicastLock = hasAppContext.applicationContext.getSystemService(Context.WIFI_SERVICE).let{
            it as WifiManager
        }.createMulticastLock("magicalfinder")
    }

    private fun openMulticastLock(){
        multicastLock?.acquire()
    }

    private fun closeMulticastLock(){
        multicastLock?.let{
            if(it.isHeld) multicastLock?.release()
        }
    }

    fun searchObservable():Flowable<DeviceReceiveData>{

        // Stops any earlier search's sender and lock before starting, so repeated calls do not
        // stack senders.
        closeMulticastLock()
        compositeDisposable.clear()

        val generation = ++searchGeneration
        openMulticastLock()

        // Broadcast a discovery packet once per second, ten times
        compositeDisposable.add(
            Observable.interval(0, 1, TimeUnit.SECONDS).take(10).subscribe {
                SendPacket().sendPacket()
            }
        )
        // Deduplication is per search, so an IP reported in a previous search is reported again.
        findedDevices.clear()
        // Only pass through devices whose IP has not been reported yet
        return receivePacket2.receive().filter {
            val ip = it.ip
            val isNew = findedDevices.filter {
                ip?.contentEquals(it) ?: true
            }.isEmpty()
            // Results with a null ip are never emitted.
            if(isNew && ip != null){
                findedDevices.add(ip)
                true
            }else{
                false
            }
        }.doFinally(){
            if(generation == searchGeneration){
                closeMulticastLock()
                compositeDisposable.clear()
            }
        }
    }

    fun search(listener: MagicalFinderListener){
        compositeDisposable.clear()

        compositeDisposable.add(
            this.searchObservable().subscribe(
                { listener.findDevice(it) },
                { listener.error(it)},
                { listener.complete() }
            )
        )
    }

    /**
     * Disposing the subscription triggers doFinally, which releases the multicast lock.
     */
    fun searchCancel(){
        compositeDisposable.clear()
    }
}
