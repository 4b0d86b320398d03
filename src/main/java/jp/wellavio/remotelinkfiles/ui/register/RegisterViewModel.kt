/*
 * Holds a fragment tag in SavedStateHandle, so the register screen can recover which fragment it
 * showed after recreation; it is null until set.
 */
package jp.wellavio.remotelinkfiles.ui.register

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class RegisterViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var fragmentTag: String?
        get() = savedStateHandle.get("fragmentTag")
        set(value) { savedStateHandle.set("fragmentTag", value) }
}
