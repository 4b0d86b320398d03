/*
 * Persists one nullable path in SavedStateHandle. It reads null until set, and assigning null
 * stores null.
 */
package jp.wellavio.remotelinkfiles.ui.localfiler.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadExplorerFragmentViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    var path: String?
        get() = savedStateHandle["path"]
        set(value) {
            savedStateHandle["path"] = value
        }

}
