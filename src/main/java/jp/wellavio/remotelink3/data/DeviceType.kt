/*
 * Enumerates device kinds, each with a fixed integer code in type.
 */
package jp.wellavio.remotelink3.data

enum class DeviceType(val type: Int) {
    CAMERA(1),
    NAS(2);

}
