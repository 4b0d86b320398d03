/*
 * Keeps a dialog's tag and request code in SavedStateHandle so they survive recreation; if never
 * set, tag reads as null and reqCode as 0.
 */
package jp.wellavio.remotelinkfiles.ui.setting.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadFolderSelectDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var tag: String?
        get() = savedStateHandle.get("tag")
        set(value) { savedStateHandle.set("tag", value) }

    var reqCode: Int
        get() = savedStateHandle.get("reqCode") ?: 0
        set(value) { savedStateHandle.set("reqCode", value) }
}
