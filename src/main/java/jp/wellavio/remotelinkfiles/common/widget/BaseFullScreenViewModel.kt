/*
 * Stores one integer of system UI flags in the SavedStateHandle; it reads 0 until a value is set.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class BaseFullScreenViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var mSystemUiFlags: Int
        get() = savedStateHandle["mSystemUiFlags"] ?: 0
        set(value) = savedStateHandle.set("mSystemUiFlags", value)
}
