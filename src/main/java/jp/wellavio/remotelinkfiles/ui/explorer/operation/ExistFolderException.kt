/*
 * Declares an Exception subclass that carries no message or cause.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

class ExistFolderException : Exception() {
    fun ExistFolderException(detailMessage: String?) {
    }
}
