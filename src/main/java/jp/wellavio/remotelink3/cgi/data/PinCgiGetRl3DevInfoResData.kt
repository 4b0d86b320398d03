/*
 * Binds a device list flattened into attributes: a required device_count, kept as a String rather
 * than a number, plus name and method for two numbered devices, which stay null when absent.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiGetRl3DevInfoResData {
    @field:Attribute
    var device_count: String? = null

    @field:Attribute(required = false)
    var device1_name: String? = null
    @field:Attribute(required = false)
    var device1_method: String? = null

    @field:Attribute(required = false)
    var device2_name: String? = null
    @field:Attribute(required = false)
    var device2_method: String? = null
}
