package jp.wellavio.remotelinkfiles.common

import android.view.View
import android.view.Window

/**
 * Edge to edge on Android 15 and later: the same handling as the information pages'.
 */
object EdgeToEdgeHelper {
    fun applySafeAreaForAndroid15OrLater(view: View, window: Window, lightSystemBars: Boolean) {
        jp.wellavio.appinformation.EdgeToEdgeHelper.applySafeAreaForAndroid15OrLater(view, window, lightSystemBars)
    }
}
