/*
 * Stores a single nullable file path in a SavedStateHandle, returning null until a caller assigns
 * one.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ExternalLauncherViewModel2(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var filePath : String?
        get() { return savedStateHandle.get<String?>("filePath") }
        set(value) { savedStateHandle["filePath"] = value }
}
