/*
 * Keeps the tag dialog's item paths, an edit flag and a counter in SavedStateHandle so they
 * survive recreation. Each getter supplies a default when its key is unset.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation.tag

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class TagDialogViewModel(private val savedStateHandle: SavedStateHandle)  : ViewModel() {

    /**
     * When the key is unset, a new empty list is returned but not stored, so adding to it saves
     * nothing until the property is assigned.
     */
    var itemPathList: ArrayList<String>
        get() = savedStateHandle["itemPathList"] ?: ArrayList<String>()
        set(value) {
            savedStateHandle["itemPathList"] = value
        }

    var editFlag: Boolean
        get() = savedStateHandle["editFlag"] ?: false
        set(value) {
            savedStateHandle["editFlag"] = value
        }

    var queue: Int
        get() = savedStateHandle["queue"] ?: 0
        set(value) {
            savedStateHandle["queue"] = value
        }

    fun incrementQueue() {
        queue = queue + 1
    }

    fun decrementQueue() {
        // Stops at zero, so one increment followed by two decrements leaves 0, not -1.
        if(queue > 0) {
            queue = queue - 1
        }
    }


}
