/*
 * Holds the player's state in a SavedStateHandle, where it outlives activity recreation. It covers
 * the source path, the file name, the credentials, a temporary URL, the playback position and the
 * full-screen flag. Each string property is nullable and reads null until it is set.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class PlayerViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var path: String?
        get() = savedStateHandle["path"]
        set(value) {
            savedStateHandle["path"] = value
        }

    var file: String?
        get() = savedStateHandle["file"]
        set(value) {
            savedStateHandle["file"] = value
        }

    var user: String?
        get() = savedStateHandle["user"]
        set(value) {
            savedStateHandle["user"] = value
        }

    var pass: String?
        get() = savedStateHandle["pass"]
        set(value) {
            savedStateHandle["pass"] = value
        }

    var tempUrl:String?
        get() = savedStateHandle["tempUrl"]
        set(value) {
            savedStateHandle["tempUrl"] = value
        }

    /**
     * The position is kept in milliseconds as a Long and reads 0L when unset, which is the same
     * value as the start.
     */
    var positionMs: Long
        get() = savedStateHandle["positionMs"] ?: 0L
        set(value) {
            savedStateHandle["positionMs"] = value
        }

    var isFullScreen: Boolean
        get() = savedStateHandle["isFullScreen"] ?: false
        set(value) {
            savedStateHandle["isFullScreen"] = value
        }


}
