package jp.wellavio.magicalfinderlibrary

/**
 * Every field is nullable; MagicalFinder drops any result whose ip is null.
 */
data class DeviceReceiveData(
    var mac: String? = null,
    var ip: String? = null,
    var subnetmask: String? = null,
    var defaultgateway: String? = null,
    var deviceType: DeviceType? = null,
    var hostName: String? = null,
    var workGroup: String? = null,
    var authStatus: String? = null,
    var password: String? = null,
    var flag: String? = null
    )
