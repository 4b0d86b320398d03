/*
 * Callback through which the guide fragment reports a completed folder choice.
 */
package jp.wellavio.remotelinkfiles.ui.permission

/**
 * フォルダへの権限取得リスナー
 */
interface PermissionGetListener {
    fun onFolderSelected()
}
