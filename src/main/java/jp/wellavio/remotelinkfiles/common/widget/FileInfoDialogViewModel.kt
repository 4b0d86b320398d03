/*
 * Stores a file info dialog's layout id, file path and local flag in the SavedStateHandle.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.R

internal class FileInfoDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Falls back to the dialog_input layout when no id was stored, so a read yields that layout
     * unless another id was set.
     */
    var viewId: Int
        get() = savedStateHandle["viewId"] ?: R.layout.dialog_input
        set(value) = savedStateHandle.set("viewId", value)

    var path: String
        get() = savedStateHandle["path"] ?: ""
        set(value) = savedStateHandle.set("path", value)

    var isLocal: Boolean
        get() = savedStateHandle["isLocal"] ?: false
        set(value) = savedStateHandle.set("isLocal", value)

}
