/*
 * Lists six status values, three of them distinct error kinds.
 */
package jp.wellavio.remotelink3.data

enum class Status {
    Already,
    Try,
    Connected,
    RL3Error,
    LocalError,
    Error
}
