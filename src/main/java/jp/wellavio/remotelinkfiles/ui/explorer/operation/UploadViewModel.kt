/*
 * Keeps upload state in a SavedStateHandle: the session, target directory, connection data, flags,
 * progress and overwrite status. Each property reads its key on every access and writes it on
 * assignment, so values survive process recreation. Non-null properties fall back to empty
 * strings, false or 0.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.ConnectingLandiskData

class UploadViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var session : String
        get() { return savedStateHandle.get<String>("session") ?: "" }
        set(value) { savedStateHandle["session"] = value }
    var currentDir : String
        get() { return savedStateHandle.get<String>("currentDir") ?: "" }
        set(value) { savedStateHandle["currentDir"] = value }
    /**
     * Null until stored; the handle keeps only Bundle-storable values, so this type must be
     * Parcelable or Serializable.
     */
    var landisk : ConnectingLandiskData?
        get() { return savedStateHandle.get<ConnectingLandiskData?>("landisk") }
        set(value) { savedStateHandle["landisk"] = value }
    var forReceive : Boolean
        get() { return savedStateHandle.get<Boolean>("forReceive") ?: false }
        set(value) { savedStateHandle["forReceive"] = value }
    var isScanSnap : Boolean
        get() { return savedStateHandle.get<Boolean>("isScanSnap") ?: false }
        set(value) { savedStateHandle["isScanSnap"] = value }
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
     * Nullable with no default, so it reads null until a status is stored, and callers must handle
     * null before comparing it with a status code.
     */
    var overWriteStatus : Int?
        get() { return savedStateHandle.get<Int?>("overWriteStatus") }
        set(value) { savedStateHandle["overWriteStatus"] = value }
    var isFolder : Boolean
        get() { return savedStateHandle.get<Boolean>("isFolder") ?: false }
        set(value) { savedStateHandle["isFolder"] = value }
}
