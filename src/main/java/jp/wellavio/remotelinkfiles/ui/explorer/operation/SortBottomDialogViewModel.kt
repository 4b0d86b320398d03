/*
 * Stores one request code in a SavedStateHandle, reading 0 until a caller sets another value.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class SortBottomDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var reqCode : Int
        get() { return savedStateHandle.get<Int>("reqCode") ?: 0 }
        set(value) { savedStateHandle["reqCode"] = value }

}
