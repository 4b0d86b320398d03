/*
 * Declares a SecurityException subclass with no message, caught wherever SecurityException is
 * caught.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.operation

class NotPermissionException : SecurityException() {
}
