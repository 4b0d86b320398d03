/*
 * Holds a session, credentials and a current path for a load test in the SavedStateHandle.
 */
package jp.wellavio.remotelinkfiles.test

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.utils.StateUtils

class LoadTestViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    companion object {
        const val ROOT_PATH = "/"
    }

    var session: String?
        get() = savedStateHandle["session"]
        set(value) = savedStateHandle.set("session", value)

    /**
     * Until a user is stored, each read calls StateUtils.getLoginItemData() and returns its user.
     */
    var user: String
        get() = savedStateHandle["user"] ?: StateUtils.getLoginItemData().user
        set(value) = savedStateHandle.set("user", value)

    var pass: String?
        get() = savedStateHandle["pass"]
        set(value) = savedStateHandle.set("pass", value)

    /**
     * Reads ROOT_PATH ("/") until another path is set.
     */
    var currentPath: String
        get() = savedStateHandle["currentPath"] ?: ROOT_PATH
        set(value) = savedStateHandle.set("currentPath", value)

}
