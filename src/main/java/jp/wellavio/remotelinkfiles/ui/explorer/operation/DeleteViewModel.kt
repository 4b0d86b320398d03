/*
 * Keeps the path and progress of a delete operation in a SavedStateHandle; filePath stays null
 * until set, while progress reads 0 when absent.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DeleteViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var filePath : String?
        get() { return savedStateHandle.get<String?>("filePath") }
        set(value) { savedStateHandle["filePath"] = value }
    var progress : Int
        get() { return savedStateHandle.get<Int>("progress") ?: 0 }
        set(value) { savedStateHandle["progress"] = value }
}
