/*
 * Holds a share dialog's state in the SavedStateHandle: layout id, paths to share, a URL and a
 * ShareModel. Paths accumulate through the addPathList overloads, which read the list, append and
 * write it back.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import jp.wellavio.remotelinkfiles.R
import jp.wellavio.remotelinkfiles.common.model.ShareModel

internal class GenicShareDialogViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var viewId: Int
        get() = savedStateHandle["viewId"] ?: R.layout.dialog_genic_share
        set(value) = savedStateHandle.set("viewId", value)

    var pathList: ArrayList<String>
        get() = savedStateHandle["pathList"] ?: arrayListOf()
        set(value) = savedStateHandle.set("pathList", value)
    /**
     * The write-back matters when nothing is stored: the getter then returns a new empty list that
     * would be lost, so adding "a" stores ["a"].
     */
    fun addPathList(path: String) {
        val list = pathList
        list.add(path)
        pathList = list
    }
    /**
     * Same read-append-write steps for several paths; an empty addList still writes the list.
     */
    fun addPathList(addList: List<String>) {
        val list = pathList
        list.addAll(addList)
        pathList = list
    }

    var url: String?
        get() = savedStateHandle["url"]
        set(value) = savedStateHandle.set("url", value)

    var shareModel: ShareModel?
        get() = savedStateHandle["shareModel"]
        set(value) = savedStateHandle.set("shareModel", value)

}
