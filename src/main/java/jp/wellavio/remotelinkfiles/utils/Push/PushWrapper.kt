/*
 * Gives coroutine callers the FCM token, preferring the copy cached in PrefUtils and otherwise
 * fetching it from Firebase Messaging and caching it.
 */
package jp.wellavio.remotelinkfiles.utils.Push

import com.google.firebase.messaging.FirebaseMessaging
import jp.wellavio.remotelinkfiles.utils.PrefUtils
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PushWrapper {

    companion object {

        /**
         * fcm-token の取得
         */
        suspend fun loadDeviceToken(): String = suspendCoroutine { cont ->

            val token = PrefUtils.loadDeviceToken()!!
            // A non-empty cached token resumes immediately, while a null one makes the !! throw.
            if (token.isNotEmpty()) {
                Timber.i("FCM Token: $token")
                cont.resume(token)
            } else {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Timber.w("FCM Token 取得失敗: ${task.exception}")
                        // Failure yields an empty string, not an exception, and caches nothing, so
                        // a later call asks Firebase again.
                        cont.resume("")
                    } else {
                        val newToken = task.result
                        Timber.i("FCM Token: $newToken")
                        PrefUtils.saveDeviceToken(newToken)
                        cont.resume(newToken)
                    }
                }
            }
        }
    }
}
