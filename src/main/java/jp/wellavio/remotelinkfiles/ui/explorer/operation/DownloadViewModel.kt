/*
 * Keeps download state in a SavedStateHandle, reading each key on access and writing it on
 * assignment so values survive process recreation. Nullable properties return null until a caller
 * stores them, and the others fall back to fixed defaults. overWriteStatus holds one of the
 * companion codes.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var downloadCount : Int?
        get() { return savedStateHandle.get<Int?>("downloadCount") }
        set(value) { savedStateHandle["downloadCount"] = value }
    var filePath : String?
        get() { return savedStateHandle.get<String?>("filePath") }
        set(value) { savedStateHandle["filePath"] = value }
    /**
     * Defaults to NEUTRAL (3) rather than NEW (0), so an unset status reads as NEUTRAL.
     */
    var overWriteStatus : Int
        get() { return savedStateHandle.get<Int>("overWriteStatus") ?: NEUTRAL }
        set(value) { savedStateHandle["overWriteStatus"] = value }
    var chooseFolder : String?
        get() { return savedStateHandle.get<String?>("chooseFolder") }
        set(value) { savedStateHandle["chooseFolder"] = value }
    var isCache : Boolean?
        get() { return savedStateHandle.get<Boolean?>("isCache") }
        set(value) { savedStateHandle["isCache"] = value }
    var isAlways : Boolean
        get() { return savedStateHandle.get<Boolean>("isAlways") ?: false }
        set(value) { savedStateHandle["isAlways"] = value }
    var progress : Int
        get() { return savedStateHandle.get<Int>("progress") ?: 0 }
        set(value) { savedStateHandle["progress"] = value }
    var isDialogBtnSelected : Boolean
        get() { return savedStateHandle.get<Boolean>("isDialogBtnSelected") ?: false }
        set(value) { savedStateHandle["isDialogBtnSelected"] = value }

    /**
     * Status codes 0 to 6 for overWriteStatus; the setter takes any Int, so nothing limits stored
     * values to these codes.
     */
    companion object {
        const val NEW : Int = 0
        const val CONFIRM : Int = 1
        const val SKIP : Int = 2
        const val NEUTRAL : Int = 3
        const val CANCEL : Int = 4
        const val FAILED : Int = 5
        const val NOT_FOLDER : Int = 6
    }

}
