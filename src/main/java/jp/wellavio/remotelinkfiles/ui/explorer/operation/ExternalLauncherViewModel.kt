/*
 * Stores a nullable file path and a cache flag in a SavedStateHandle; isCache reads true until it
 * is set to false.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ExternalLauncherViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var filePath : String?
        get() { return savedStateHandle.get<String?>("filePath") }
        set(value) { savedStateHandle["filePath"] = value }
    var isCache : Boolean
        get() { return savedStateHandle.get<Boolean>("isCache") ?: true }
        set(value) { savedStateHandle["isCache"] = value }
}
