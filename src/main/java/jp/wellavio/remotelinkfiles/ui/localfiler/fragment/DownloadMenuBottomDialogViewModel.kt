/*
 * Keeps a request code in SavedStateHandle across recreation and reads 0 when none is stored.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadMenuBottomDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    var reqCode: Int
        get() = savedStateHandle["reqCode"] ?: 0
        set(value) {
            savedStateHandle["reqCode"] = value
        }

}
