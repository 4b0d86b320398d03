/*
 * Holds the explorer screen's state in a SavedStateHandle: a list of directory strings, the
 * selected tab, two flags, the device name, an optional pincode and a login item id. Each property
 * reads and writes the handle directly under a fixed key.
 */
package jp.wellavio.remotelinkfiles.ui.explorer

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class LandiskExplorerViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    var dirList: ArrayList<String>
        get() = savedStateHandle["dirList"] ?: arrayListOf()
        set(value) {
            savedStateHandle["dirList"] = value
        }

    var tabPosition: Int
        get() = savedStateHandle["tabPosition"] ?: 0
        set(value) {
            savedStateHandle["tabPosition"] = value
        }

    var isJumping: Boolean
        get() = savedStateHandle["isJumping"] ?: false
        set(value) {
            savedStateHandle["isJumping"] = value
        }

    var isChecking: Boolean
        get() = savedStateHandle["isChecking"] ?: false
        set(value) {
            savedStateHandle["isChecking"] = value
        }

    var devName: String
        get() = savedStateHandle["devName"] ?: ""
        set(value) {
            savedStateHandle["devName"] = value
        }

    /**
     * Has no default, so it reads null while the key is missing.
     */
    var pincode: String?
        get() = savedStateHandle["pincode"]
        set(value) {
            savedStateHandle["pincode"] = value
        }

    var loginItemId: String
        get() = savedStateHandle["loginItemId"] ?: ""
        set(value) {
            savedStateHandle["loginItemId"] = value
        }

    /**
     * When the key is missing, the getter returns a new empty list that the handle does not hold,
     * so appending alone would be lost. Assigning the result back stores it under dirList. For
     * example, with no key, adding "a" stores ["a"].
     */
    fun addDirList(dir: String) {
        dirList = dirList.apply { add(dir) }
    }

    fun addDirList(addList: List<String>) {
        dirList = dirList.apply { addAll(addList) }
    }
}
