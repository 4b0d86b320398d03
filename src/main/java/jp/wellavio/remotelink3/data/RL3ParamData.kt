/*
 * Serializable parameters; localIp sits outside the constructor, so equals, copy and toString
 * ignore it.
 */
package jp.wellavio.remotelink3.data

import java.io.Serializable

data class RL3ParamData(
    var portNoList: ArrayList<Int>,
    var pinCode: String = "",
    var ConnectRoute: Int = 0
) : Serializable {

    var localIp: String? = null
}
