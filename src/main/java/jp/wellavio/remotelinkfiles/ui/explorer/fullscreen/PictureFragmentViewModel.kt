/*
 * Holds the state of one picture page in a SavedStateHandle. The four strings are nullable and
 * have no default, while length, maxLength and isVisibleToUser fall back to 0 and false.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.fullscreen

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class PictureFragmentViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var path: String?
        get() = savedStateHandle["path"]
        set(value) { savedStateHandle["path"] = value }

    var file: String?
        get() = savedStateHandle["file"]
        set(value) { savedStateHandle["file"] = value }

    var user: String?
        get() = savedStateHandle["user"]
        set(value) { savedStateHandle["user"] = value }

    var pass: String?
        get() = savedStateHandle["pass"]
        set(value) { savedStateHandle["pass"] = value }

    var length: Int
        get() = savedStateHandle["length"] ?: 0
        set(value) { savedStateHandle["length"] = value }

    var isVisibleToUser: Boolean
        get() = savedStateHandle["isVisibleToUser"] ?: false
        set(value) { savedStateHandle["isVisibleToUser"] = value }

    var maxLength: Int
        get() = savedStateHandle["maxLength"] ?: 0
        set(value) { savedStateHandle["maxLength"] = value }

    /**
     * Joins path and file with no separator, so any separator must already end path: "/photos/"
     * and "a.jpg" give "/photos/a.jpg". A null part is rendered as the text "null".
     */
    val filePath: String
        get() = path + file
}
