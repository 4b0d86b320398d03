/*
 * Keeps the directory being browsed in SavedStateHandle, so it survives configuration changes and
 * process recreation; it is null until set.
 */
package jp.wellavio.remotelinkfiles.ui.receive.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DownloadChooserFragmentViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    var currentDir: String?
        get() = savedStateHandle.get("currentDir")
        set(value) { savedStateHandle.set("currentDir", value)  }

}
