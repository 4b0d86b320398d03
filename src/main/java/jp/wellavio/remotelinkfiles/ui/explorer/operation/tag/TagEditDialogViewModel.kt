/*
 * Holds the tag edit dialog's name, colour and mode in SavedStateHandle. Unset keys read as an
 * empty name, a null colour and create mode.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation.tag

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class TagEditDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    var tagName: String
        get() = savedStateHandle["tagName"] ?: ""
        set(value) {
            savedStateHandle["tagName"] = value
        }

    var tagColor: Int?
        get() = savedStateHandle["tagColor"]
        set(value) {
            savedStateHandle["tagColor"] = value
        }

    var isCreateMode: Boolean
        get() = savedStateHandle["isCreateMode"] ?: true
        set(value) {
            savedStateHandle["isCreateMode"] = value
        }

}
