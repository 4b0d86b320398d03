package jp.wellavio.magicalfinderlibrary

/**
 * type carries the same numbers as the matching APF_*_REPLY codes.
 */
enum class DeviceType(val type:Int) {
    Router(5),
    AccessPoint(6),
    Landisk(7),
    IPCamera(22),
    IPTuner(24),
    STB(23),
    Converter(18),
    Repeater(19),
    WireRouter(20),
    VPNBox(25),
    WireDevice(26),
    WiFiODD(27),
    WSS(28);
}
