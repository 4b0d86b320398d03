/*
 * Keeps the full-screen picture screen's state in a SavedStateHandle, with each property mapped to
 * one key and read on every access. Strings default to empty, counts to 0 and flags to false.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class PictureActivityViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    var path: String
        get() = savedStateHandle["path"] ?: ""
        set(value) {
            savedStateHandle["path"] = value
        }

    var file: String
        get() = savedStateHandle["file"] ?: ""
        set(value) {
            savedStateHandle["file"] = value
        }

    /**
     * The user and pass values sit in the handle like every other value, so they are written into
     * the saved instance state along with the rest.
     */
    var user: String
        get() = savedStateHandle["user"] ?: ""
        set(value) {
            savedStateHandle["user"] = value
        }

    var pass: String
        get() = savedStateHandle["pass"] ?: ""
        set(value) {
            savedStateHandle["pass"] = value
        }

    /**
     * Reads -1 while unset, so a stored position of 0 can be told apart from no position at all.
     */
    var pagerPosition: Int
        get() = savedStateHandle["pagerPosition"] ?: -1
        set(value) {
            savedStateHandle["pagerPosition"] = value
        }

    var isFullScreen: Boolean
        get() = savedStateHandle["isFullScreen"] ?: false
        set(value) {
            savedStateHandle["isFullScreen"] = value
        }

    var length: Int
        get() = savedStateHandle["length"] ?: 0
        set(value) {
            savedStateHandle["length"] = value
        }

    var maxLength: Int
        get() = savedStateHandle["maxLength"] ?: 0
        set(value) {
            savedStateHandle["maxLength"] = value
        }

    var isChanged: Boolean
        get() = savedStateHandle["isChanged"] ?: false
        set(value) {
            savedStateHandle["isChanged"] = value
        }

    /**
     * Like pagerPosition, this reads -1 rather than 0 when its key is missing.
     */
    var picState: Int
        get() = savedStateHandle["picState"] ?: -1
        set(value) {
            savedStateHandle["picState"] = value
        }


}
