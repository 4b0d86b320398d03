/*
 * Keeps a web view screen's settings in the SavedStateHandle under keys equal to the property
 * names: URL, title, button caption, mode switches, credentials and post data. Every property
 * accepts null, but each getter except mPostData substitutes a default when nothing or null is
 * stored, so these reads never return null.
 */
package jp.wellavio.remotelinkfiles.common.widget

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class CommonWebViewViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    var mUrl: String?
        get() = savedStateHandle["mUrl"] ?: ""
        set(value) = savedStateHandle.set("mUrl", value)

    var mTitle: String?
        get() = savedStateHandle["mTitle"] ?: ""
        set(value) = savedStateHandle.set("mTitle", value)

    var mBtnCaption: String?
        get() = savedStateHandle["mBtnCaption"] ?: ""
        set(value) = savedStateHandle.set("mBtnCaption", value)

    var mDialogMode: Boolean?
        get() = savedStateHandle["mDialogMode"] ?: false
        set(value) = savedStateHandle.set("mDialogMode", value)

    var mUseExBrowser: Boolean?
        get() = savedStateHandle["mUseExBrowser"] ?: false
        set(value) = savedStateHandle.set("mUseExBrowser", value)

    /**
     * Zoom defaults to on, reading true until false is explicitly stored.
     */
    var mCanZoom: Boolean?
        get() = savedStateHandle["mCanZoom"] ?: true
        set(value) = savedStateHandle.set("mCanZoom", value)

    var mUserName: String?
        get() = savedStateHandle["mUserName"] ?: ""
        set(value) = savedStateHandle.set("mUserName", value)

    var mPassword: String?
        get() = savedStateHandle["mPassword"] ?: ""
        set(value) = savedStateHandle.set("mPassword", value)

    /**
     * The only property without a fallback, so it reads null when unset.
     */
    var mPostData: String?
        get() = savedStateHandle["mPostData"]
        set(value) = savedStateHandle.set("mPostData", value)

}
