/*
 * Keeps the settings of one directory view in a SavedStateHandle, so they survive configuration
 * changes and process recreation. Each property reads its own string key on every access and
 * writes straight back on assignment, so the handle is the only state and nothing is cached in
 * fields. A key that was never written reads as an empty string, as zero, or, for folderType, as
 * FOLDER_TYPE_NORMAL.
 */
package jp.wellavio.remotelinkfiles.ui.explorer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class DirectoryViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var path: String
        get() = savedStateHandle["path"] ?: ""
        set(value) {
            savedStateHandle["path"] = value
        }

    var devName: String
        get() = savedStateHandle["devName"] ?: ""
        set(value) {
            savedStateHandle["devName"] = value
        }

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

    var showMode: Int
        get() = savedStateHandle["showMode"] ?: 0
        set(value) {
            savedStateHandle["showMode"] = value
        }

    var width: Int
        get() = savedStateHandle["width"] ?: 0
        set(value) {
            savedStateHandle["width"] = value
        }

    var column: Int
        get() = savedStateHandle["column"] ?: 0
        set(value) {
            savedStateHandle["column"] = value
        }

    var maxFileCount: Int
        get() = savedStateHandle["maxFileCount"] ?: 0
        set(value) {
            savedStateHandle["maxFileCount"] = value
        }

    /**
     * Defaults to FOLDER_TYPE_NORMAL (1), not 0, so a handle without this key reads as a normal
     * folder rather than as FOLDER_TYPE_SHARE, whose value is 0.
     */
    var folderType: Int
        get() = savedStateHandle["folderType"] ?: FOLDER_TYPE_NORMAL
        set(value) {
            savedStateHandle["folderType"] = value
        }

    var shareParent: String
        get() = savedStateHandle["shareParent"] ?: ""
        set(value) {
            savedStateHandle["shareParent"] = value
        }

    var position: Int
        get() = savedStateHandle["position"] ?: 0
        set(value) {
            savedStateHandle["position"] = value
        }

    var offset: Int
        get() = savedStateHandle["offset"] ?: 0
        set(value) {
            savedStateHandle["offset"] = value
        }

    /**
     * These are the values for folderType. The getter falls back to FOLDER_TYPE_NORMAL, but the
     * setter stores any Int without checking it against this set.
     */
    companion object {
        const val FOLDER_TYPE_SHARE = 0
        const val FOLDER_TYPE_NORMAL = 1
        const val FOLDER_TYPE_SHARE_GENIC = 2
        const val FOLDER_TYPE_GENIC = 3
        const val FOLDER_TYPE_GENIC_DEEPEST = 4
    }
}
