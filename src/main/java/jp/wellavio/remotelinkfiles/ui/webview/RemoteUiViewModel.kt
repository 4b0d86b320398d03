/*
 * Stores an id and a PIN-change flag in SavedStateHandle so they outlive recreation; when unset,
 * id reads as empty and isChangePIN as false.
 */
package jp.wellavio.remotelinkfiles.ui.webview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class RemoteUiViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var id: String
        get() = savedStateHandle.get("id") ?: ""
        set(value) { savedStateHandle.set("id", value) }
    var isChangePIN: Boolean
        get() = savedStateHandle.get("isChangePIN") ?: false
        set(value) { savedStateHandle.set("isChangePIN", value) }
}
