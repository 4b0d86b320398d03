/*
 * Holds a color picker's title and color in the SavedStateHandle so they survive recreation.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class ColorPickerDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var title: String?
        get() = savedStateHandle["title"]
        set(value) = savedStateHandle.set("title", value)

    /**
     * No fallback applies here: color reads null until set, so callers must handle the absent
     * case.
     */
    var color: Int?
        get() = savedStateHandle["color"]
        set(value) = savedStateHandle.set("color", value)

}
