/*
 * Holds the session, path and name for a rename in a SavedStateHandle; all three are nullable and
 * return null until set, so callers must handle the unset case after recreation.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class RenameViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var session : String?
        get() { return savedStateHandle.get<String?>("session") }
        set(value) { savedStateHandle["session"] = value }
    var filePath : String?
        get() { return savedStateHandle.get<String?>("filePath") }
        set(value) { savedStateHandle["filePath"] = value }
    var fileName : String?
        get() { return savedStateHandle.get<String?>("fileName") }
        set(value) { savedStateHandle["fileName"] = value }
}
