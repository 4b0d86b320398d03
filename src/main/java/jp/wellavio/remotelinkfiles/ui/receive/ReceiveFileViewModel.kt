/*
 * Keeps receive-screen state in a SavedStateHandle, with each property reading and writing its own
 * key. A missing key reads as "" for currentDir, an empty list for paths, and null for the rest.
 * The handle is the only storage, so values live as long as the handle keeps them.
 */
package jp.wellavio.remotelinkfiles.ui.receive

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.ConnectingLandiskData
import jp.wellavio.remotelinkfiles.ui.top.data.LoginItemData

class ReceiveFileViewModel(private val savedStateHandle : SavedStateHandle) : ViewModel() {

    var currentDir: String
        get() { return savedStateHandle.get<String>("currentDir") ?: "" }
        set(value) { savedStateHandle.set("currentDir", value) }

    var paths: ArrayList<String>
        get() { return savedStateHandle.get<ArrayList<String>>("paths") ?: ArrayList() }
        set(value) { savedStateHandle.set("paths", value) }

    var session: String?
        get() { return savedStateHandle.get<String>("session") }
        set(value) { savedStateHandle.set("session", value) }

    /**
     * The getter returns either the stored list or a new empty one. Writing the list back makes
     * sure the handle holds it even in the new-list case, e.g. no stored paths plus "a" stores
     * ["a"].
     */
    fun addPath(path: String) {
        val paths = this.paths
        paths.add(path)
        this.paths = paths
    }

    var landisk: ConnectingLandiskData?
        get() { return savedStateHandle.get<ConnectingLandiskData>("landisk") }
        set(value) { savedStateHandle.set("landisk", value) }

    var loginItem: LoginItemData?
        get() { return savedStateHandle.get<LoginItemData>("loginItem") }
        set(value) { savedStateHandle.set("loginItem", value) }

    var key: String?
        get() {return savedStateHandle.get<String>("key")}
        set(value) { savedStateHandle.set("key", value)}
}
