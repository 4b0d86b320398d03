/*
 * Mutable holder for a device IP and a port list, both nullable.
 */
package jp.wellavio.remotelink3.data

data class LocalDeviceData(
    var ip: String? = null,
    var port: ArrayList<Int>? = null
)
