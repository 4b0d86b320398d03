/*
 * Wraps starting, stopping, binding and unbinding RemoteLink3Service with intents aimed at that
 * class. startService passes the device type as the DEVICE_TYPE extra, which onStartCommand reads.
 * It skips the start when a service with the same class and package is already running. Binding
 * uses BIND_AUTO_CREATE, which creates the service without calling onStartCommand, so the
 * RemoteLink3 instance exists only after startService.
 */
package jp.wellavio.remotelink3.service

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import jp.wellavio.remotelink3.data.DeviceType
import timber.log.Timber

/**
 * サービス制御
 */
object Rl3ServiceUtils {
    /**
     * サービスの起動
     */
    fun startService(context: Context, packageName: String, deviceType: DeviceType) {
        Timber.d("startService")
        // Because of this check, a running service keeps its device type even if a different one
        // is passed here.
        if (!isServiceWorking(context, packageName)) {
            context.startService(Intent(context, RemoteLink3Service::class.java).apply {
                putExtra("DEVICE_TYPE", deviceType.type)
            })
        }
    }

    /**
     * サービスを終了する
     */
    fun stopService(context: Context) {
        context.stopService(Intent(context, RemoteLink3Service::class.java))
    }

    /**
     * サービス取得始動
     */
    fun bindService(context: Context, connection: ServiceConnection) {
        context.bindService(Intent(context, RemoteLink3Service::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * サービス取得終了
     */
    fun unbindService(context: Context, connection: ServiceConnection) {
        Timber.d("unbindService")
        context.unbindService(connection)
    }

    /**
     * サービス稼動チェック
     */
    fun isServiceWorking(context: Context, packageName: String): Boolean {
        val service = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE puts no limit on how many running services are listed.
        for (runningService in service.getRunningServices(Integer.MAX_VALUE)) {

            if (RemoteLink3Service::class.java.name == runningService.service.className
                && packageName.contentEquals(runningService.service.packageName)
            ) {
                Timber.d("service alive")
                return true
            }
        }
        Timber.d("service dead")
        return false
    }

}
