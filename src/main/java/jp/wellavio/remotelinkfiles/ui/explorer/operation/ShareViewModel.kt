/*
 * Collects the paths to share, plus two flags, in a SavedStateHandle. The list helpers read
 * shareList, change it and assign it back, which stores the list even when the getter had to
 * create it.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ShareViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var filePath : String
        get() { return savedStateHandle.get<String>("filePath") ?: "" }
        set(value) { savedStateHandle["filePath"] = value }
    var forInstagram : Boolean
        get() { return savedStateHandle.get<Boolean>("forInstagram") ?: false }
        set(value) { savedStateHandle["forInstagram"] = value }
    var shareList : ArrayList<String>
        get() {
            // With nothing stored, a new empty list is returned but not saved, so a change to it
            // is lost unless shareList is assigned afterwards. Example: on an empty handle,
            // addSharePaths("a") gets a new list, adds "a", then stores [a].
            val result = savedStateHandle.get<ArrayList<String>>("shareList")
            return result ?: ArrayList<String>()
        }
        set(value) { savedStateHandle["shareList"] = value }
    var isCache : Boolean
        get() { return savedStateHandle.get<Boolean>("isCache") ?: true }
        set(value) { savedStateHandle["isCache"] = value }

    fun addSharePaths(path: String) {
        val current = this.shareList
        current.add(path)
        this.shareList = current
    }
    fun addSharePaths(paths: List<String>) {
        val current = this.shareList
        current.addAll(paths)
        this.shareList = current
    }
    fun clearSharePaths() {
        val current = this.shareList
        current.clear()
        this.shareList = current
    }
}
