/*
 * Keeps the push server's list of NAS MAC addresses for this device's push token in step with the
 * NAS entries the app has registered. The public entry points launch on a shared IO coroutine
 * scope, load the stored device token and hand off to updateNasID. updateNasID fetches the current
 * list (cached in PrefUtils, otherwise from RegisterNasIdService), adds or removes one ID, and
 * sends the whole list through tokenRegisterRequest and tokenRegister. The list cached in
 * PrefUtils is shared state that tokenRegister overwrites on an HTTP success. reRegisterNasID
 * sends an empty list under the old token, then the cached list under the new one.
 */
package jp.wellavio.remotelinkfiles.utils.Push

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.RLFApplication
import jp.wellavio.remotelinkfiles.command.registernasid.RegisterNasIdService
import jp.wellavio.remotelinkfiles.command.registernasid.request.RegisterRequest
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData
import jp.wellavio.remotelinkfiles.utils.PrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Behavior that records all pushed mac address lists registered
 * by the application in PrefUtils.NotificationMacAddress() and
 * uses this list to perform addition and deletion on the monitored nas_id list.
 * In the case of all registration processing, whether the command has succeeded or failed,
 * the processing is completed (tokenRegister function).
 *
 * When adding or deleting nasid processing, the stored list is updated only if
 * the token register request is successful. Success refers only to
 * the result of HTTP communication. Re-execution of command processing errors is not
 * supported.
 */
internal object PushRegister {

    /**
     * Every public entry point launches its own coroutine here, so separate calls are not
     * serialized against one another.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Only a successful check is remembered; after a failure the check runs again on the next
     * call.
     */
    private var isPlayServiceAvailable = false

    fun addNasID(registeredList: List<LoginItemData>, id: String) {
        scope.launch {
            val token = PushWrapper.loadDeviceToken()
            // Passes the MAC addresses of the app's registered entries, with isAdd true so that id
            // is added.
            updateNasID(registeredList.map { it.macAddr },
                id,
                true,
                token)
        }
    }

    fun removeNasID(registeredList: List<LoginItemData>, id: String) {
        scope.launch {
            val token = PushWrapper.loadDeviceToken()
            updateNasID(registeredList.map { it.macAddr },
                id,
                false,
                token)
        }
    }

    fun preventInconsistenciesAppAndCloud(registeredList: List<LoginItemData>) {
        scope.launch {
            val token = PushWrapper.loadDeviceToken()
            // A null id with isAdd true makes updateNasID compare the server list with
            // registeredList and remove the first server entry that is not registered, or just
            // save the server list if none differ.
            updateNasID(registeredList.map { it.macAddr },
                null,
                true,
                token)
        }
    }

    fun reRegisterNasID(newToken: String) {
        scope.launch {
            // NAS一覧が空だった場合、登録しない
            val adMacList = PrefUtils.loadNotificationMacAddress()
            // With no cached list only the new token is stored, and no request is sent.
            if (adMacList == null || adMacList.isEmpty()) {
                PrefUtils.saveDeviceToken(newToken)
            } else {
                // The old token's registration is replaced with an empty list before the cached
                // list is registered under the new token.
                val oldToken = PushWrapper.loadDeviceToken()
                // 以前のtokenのデータを削除
                forceUpdateNasID(oldToken, ArrayList())
                // Restores the cached list, which a successful empty registration for the old
                // token would have replaced with an empty list.
                PrefUtils.saveNotificationMacAddress(adMacList)
                // 新たなtokenを使用して再登録
                forceUpdateNasID(newToken, adMacList)
                // The new token is stored whether or not either request succeeded.
                PrefUtils.saveDeviceToken(newToken)
            }
        }
    }

    /**
     * Returns null when no device token is stored or the server call fails. Once a list is cached
     * in preferences it is returned without a network call.
     */
    private suspend fun getMacAddress(): MutableList<String>? {
        return withContext(Dispatchers.IO) {
            val deviceToken = PushWrapper.loadDeviceToken()
            if (deviceToken.isEmpty()) {
                return@withContext null
            }
            PrefUtils.loadNotificationMacAddress()?.let {
                Timber.i("already getMacAddress: %s", it)
                return@withContext it
            }
            Timber.i("start getMacAddress")
            try {
                val service = RegisterNasIdService.instance
                val appName = RLFApplication.getInstance().getString(R.string.app_name)
                val registerResponse =
                    service.getMacAddress(appName, deviceToken)
                if (registerResponse.isSuccessful) {
                    // Null entries in the response are dropped, and a missing body yields null.
                    registerResponse.body()?.deviceIDs?.filterNotNull()?.toMutableList()
                } else {
                    Timber.e("GetMacAddress Failed")
                    null
                }
            } catch (e: Exception) {
                Timber.e("GetMacAddressException: %s", e.stackTraceToString())
                null
            }
        }
    }

    private suspend fun tokenRegister(registerRequest: RegisterRequest) {
        // A null or empty token means nothing is sent and the cached list is left unchanged.
        if (registerRequest.applicationToken.isNullOrEmpty()) {
            return
        }
        val registerIdList = registerRequest.deviceIDs
        return withContext(Dispatchers.IO) {
            try {
                val service = RegisterNasIdService.instance
                val registerResponse = service.registerToken(registerRequest)
                if (registerResponse.isSuccessful) {
                    Timber.d("TokenRegisterSuccess!!!: %s", registerIdList)
                    PrefUtils.saveNotificationMacAddress(registerIdList)
                } else {
                    Timber.e("TokenRegisterException Failed")
                }
            } catch (e: Exception) {
                Timber.e("TokenRegisterException: %s", e.stackTraceToString())
            }
        }
    }

    /**
     * Returns false when Play services is unavailable or nothing needed sending. Returns true when
     * a request was sent, whatever its outcome, or when an added ID was already present.
     */
    internal suspend fun updateNasID(
        registeredMacList: List<String?>?,
        id: String?,
        isAdd: Boolean,
        token: String
    ): Boolean {
        if (!checkPlayService(RLFApplication.getInstance(), false)) {
            Timber.d("play service is not available.")
            return false
        }

        // A null result (no token or a failed fetch) becomes an empty list, so the diff branch
        // below is skipped.
        val getMacAddressList = getMacAddress() ?: ArrayList()

        val result = false
        var isAddAction = isAdd
        var emitID = id

        // Example: server list [A, B], registered [A], id null. B is the first server entry not
        // registered, so emitID becomes B, the action becomes a removal, and [A] is sent. If every
        // server entry is registered, emitID becomes "" and only a save follows.
        if (emitID.isNullOrEmpty() && getMacAddressList.isNotEmpty()) {
            // id = null で呼ばれた時は差分チェックして必要な場合は削除を促す！！
            emitID = if (registeredMacList.isNullOrEmpty()) {
                null
            } else {
                getMacAddressList.firstOrNull {
                    !registeredMacList.filter { f -> !f.isNullOrEmpty() }.contains(it)
                }
            }
            if (emitID != null) {
                isAddAction = false
            } else {
                emitID = ""
            }
        }

        // Also reached when id is empty and the server list is empty.
        if (emitID.isNullOrEmpty()) {
            // 登録対象がない場合は取得した一覧を保存して終了
            PrefUtils.saveNotificationMacAddress(getMacAddressList)
            return result
        }

        // Example: for list [A] and id B, [A, B] is sent. For id A the ID is already present, so
        // the method returns true without a request.
        if (isAddAction && !getMacAddressList.contains(emitID)) {
            getMacAddressList.add(emitID)
        } else if (isAddAction) {
            return true
        } else if (getMacAddressList.isNotEmpty()) {
            getMacAddressList.remove(emitID)
        }
        Timber.d("Notify register updateNasID $emitID")
        tokenRegisterRequest(token, getMacAddressList)
        return true
    }

    internal suspend fun forceUpdateNasID(deviceToken: String, registerMacList: List<String?>?) {
        if (!checkPlayService(RLFApplication.getInstance(), false)) {
            return
        }
        // Null entries are dropped; a null list is passed on as null deviceIDs.
        tokenRegisterRequest(deviceToken, registerMacList?.filterNotNull())
    }

    private suspend fun tokenRegisterRequest(deviceToken: String, deviceIds: List<String?>?) {
        // The arguments are, in order, the token, the platform string, the app name and the MAC
        // list.
        val request = RegisterRequest(
            deviceToken,
            "android",
            RLFApplication.getInstance().getString(R.string.app_name),
            deviceIds
        )
        tokenRegister(request)
    }

    // PushRegisterではGooglePlayServiceチェックの失敗時にダイアログ。
    private fun checkPlayService(cn: Context, isShow: Boolean): Boolean {
        // Every caller in this object passes isShow false, so from here the dialog branch below is
        // never taken.
        if (isPlayServiceAvailable) {
            return true
        }
        Timber.d("checkPlayService")
        val googleApiAvailability: GoogleApiAvailability =
            GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(cn.applicationContext)
        if (status == ConnectionResult.SUCCESS) {
            isPlayServiceAvailable = true
            return true
        }
        if (googleApiAvailability.isUserResolvableError(status) && isShow && cn is Activity) {
            val dialog = googleApiAvailability.getErrorDialog(cn, status, 0)
            dialog?.show()
        } else {
            Timber.d("checkPlayService unrecoverable_error")
        }
        return false
    }
}
