/*
 * Exception subclass that carries only a message string.
 */
package jp.wellavio.remotelink3.exception

class PincodeCgiException(message: String) : Exception(message)
