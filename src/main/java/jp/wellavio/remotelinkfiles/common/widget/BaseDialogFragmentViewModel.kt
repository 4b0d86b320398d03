/*
 * Keeps a dialog's tag and request code in the SavedStateHandle so both survive recreation,
 * reading an empty tag and code 0 until set.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class BaseDialogFragmentViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var tag: String
        get() = savedStateHandle["tag"] ?: ""
        set(value) = savedStateHandle.set("tag", value)

    var reqCode: Int
        get() = savedStateHandle["reqCode"] ?: 0
        set(value) = savedStateHandle.set("reqCode", value)

}
