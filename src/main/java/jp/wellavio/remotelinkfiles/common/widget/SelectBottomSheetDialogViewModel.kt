/*
 * Keeps a bottom sheet's layout id, sheet mode and request code in the SavedStateHandle.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class SelectBottomSheetDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Values for sheetMode; its getter falls back to SHEET_MODE_ADAPTIVE when unset.
     */
    companion object {
        const val SHEET_MODE_ADAPTIVE = 0
        const val SHEET_MODE_EXPANDED = 1
    }

    /**
     * Reads -1 when no layout id has been stored.
     */
    var layoutId: Int
        get() = savedStateHandle["layoutId"] ?: -1
        set(value) = savedStateHandle.set("layoutId", value)

    var sheetMode: Int
        get() = savedStateHandle["sheetMode"] ?: SHEET_MODE_ADAPTIVE
        set(value) = savedStateHandle.set("sheetMode", value)

    var reqCode: Int
        get() = savedStateHandle["reqCode"] ?: 0
        set(value) = savedStateHandle.set("reqCode", value)

}
