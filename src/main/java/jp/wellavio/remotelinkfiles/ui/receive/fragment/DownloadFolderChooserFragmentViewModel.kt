/*
 * Stores the currently shown directory in SavedStateHandle under one key, so it is restored after
 * recreation; it reads as null until first set.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadFolderChooserFragmentViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    var currentDir: String?
        get() = savedStateHandle.get("currentDir")
        set(value) { savedStateHandle.set("currentDir", value)  }

}
