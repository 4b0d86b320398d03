/*
 * Keeps the session, current directory, connection data and a receive flag in a SavedStateHandle,
 * reading each key on access. session and currentDir read as empty strings when absent, so unset
 * cannot be told from empty.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.ConnectingLandiskData

class NewFolderViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var session : String
        get() { return savedStateHandle.get<String>("session") ?: "" }
        set(value) { savedStateHandle["session"] = value }
    var currentDir : String
        get() { return savedStateHandle.get<String?>("currentDir") ?: "" }
        set(value) { savedStateHandle["currentDir"] = value }
    /**
     * The handle accepts only Bundle-storable values, so this type must be Parcelable or
     * Serializable for saving to succeed.
     */
    var landisk : ConnectingLandiskData?
        get() { return savedStateHandle.get<ConnectingLandiskData?>("landisk") }
        set(value) { savedStateHandle["landisk"] = value }
    var forReceive : Boolean
        get() { return savedStateHandle.get<Boolean>("forReceive") ?: false }
        set(value) { savedStateHandle["forReceive"] = value }

}
