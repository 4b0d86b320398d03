/*
 * Stores the download explorer's path and full path in SavedStateHandle so they survive
 * recreation. Both read as an empty string until assigned.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadExplorerViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    var path: String
        get() = savedStateHandle.get<String>("path") ?: ""
        set(value) {
            savedStateHandle["path"] = value
        }

    var fullPath: String
        get() = savedStateHandle.get<String>("fullPath") ?: ""
        set(value) {
            savedStateHandle["fullPath"] = value
        }

}
