/*
 * Holds the state of a copy or move operation in a SavedStateHandle, so it outlives configuration
 * changes and process recreation. Each property reads its key on every access and writes straight
 * back on assignment, with a fixed default when the key is absent.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class CopyOrMoveViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var opName : String
        get() { return savedStateHandle.get<String>("opName") ?: "" }
        set(value) { savedStateHandle["opName"] = value }
    var progress : Int
        get() { return savedStateHandle.get<Int>("progress") ?: 0 }
        set(value) { savedStateHandle["progress"] = value }
    /**
     * Reads OVERWRITE_MODE_CONFIRM (0) until one of the three mode constants is stored.
     */
    var overwriteMode : Int
        get() { return savedStateHandle.get<Int>("overwriteMode") ?: OVERWRITE_MODE_CONFIRM }
        set(value) { savedStateHandle["overwriteMode"] = value }
    var isPermanent : Boolean
        get() { return savedStateHandle.get<Boolean>("isPermanent") ?: false }
        set(value) { savedStateHandle["isPermanent"] = value }

    companion object {
        const val OVERWRITE_MODE_CONFIRM = 0
        const val OVERWRITE_MODE_OVER = 1
        const val OVERWRITE_MODE_SKIP = 2
    }

}
