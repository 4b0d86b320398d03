/*
 * Saves a bottom menu dialog's request code, title and option flags in SavedStateHandle, so the
 * dialog can rebuild itself after recreation.
 */
package jp.wellavio.remotelinkfiles.ui.top.fragment

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class LoginListMenuBottomDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var reqCode: Int
        get() = savedStateHandle.get("reqCode") ?: 0
        set(value) { savedStateHandle.set("reqCode", value) }

    var title: String
        get() = savedStateHandle.get("title") ?: ""
        set(value) { savedStateHandle.set("title", value) }

    /**
     * Unset values fall back to defaults: reqCode is 0, title is empty and every flag is true, so
     * a flag that was never written counts as enabled.
     */
    var canShare: Boolean
        get() = savedStateHandle.get("canShare") ?: true
        set(value) { savedStateHandle.set("canShare", value) }

    var hasSession: Boolean
        get() = savedStateHandle.get("hasSession") ?: true
        set(value) { savedStateHandle.set("hasSession", value) }

    var hasRemoteUi: Boolean
        get() = savedStateHandle.get("hasRemoteUi") ?: true
        set(value) { savedStateHandle.set("hasRemoteUi", value) }

    var hasNotify: Boolean
        get() = savedStateHandle.get("hasNotify") ?: true
        set(value) { savedStateHandle.set("hasNotify", value) }

}
