/*
 * Stores a local path and a device path for the Exif screen in a SavedStateHandle, and each reads
 * as an empty string until it is set.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ExifViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var localPath: String
        get() = savedStateHandle["localPath"] ?: ""
        set(value) {
            savedStateHandle["localPath"] = value
        }

    var landiskPath: String
        get() = savedStateHandle["landiskPath"] ?: ""
        set(value) {
            savedStateHandle["landiskPath"] = value
        }
}
