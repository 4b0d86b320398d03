/*
 * Exception subclass that carries only a message, with no extra fields.
 */
package jp.wellavio.remotelink3.exception

class TouClientLibraryException(message: String) : Exception(message)
