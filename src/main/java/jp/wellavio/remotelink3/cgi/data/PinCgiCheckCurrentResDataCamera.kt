/*
 * Binds a response element's attributes to two parallel groups of fields, where the port1_ and
 * port2_ prefixes carry the same set of values (port, IP, MAC, device name and methods) for each
 * of two ports.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiCheckCurrentResDataCamera {
    /**
     * Required: a response without result fails to parse, while every other field may stay null.
     */
    @field:Attribute
    var result: Int? = null

    /**
     * Parsed as Int, so a non-numeric value fails the whole parse.
     */
    @field:Attribute(required = false)
    var port1_port: Int? = null
    @field:Attribute(required = false)
    var port1_ip: String? = null
    @field:Attribute(required = false)
    var port2_port: Int? = null
    @field:Attribute(required = false)
    var port2_ip: String? = null
    @field:Attribute(required = false)
    var port1_mac: String? = null
    @field:Attribute(required = false)
    var port2_mac: String? = null
    @field:Attribute(required = false)
    var port1_device_name: String? = null
    @field:Attribute(required = false)
    var port2_device_name: String? = null
    @field:Attribute(required = false)
    var port1_device_method: String? = null
    @field:Attribute(required = false)
    var port2_device_method: String? = null
    @field:Attribute(required = false)
    var port1_method: String? = null
    @field:Attribute(required = false)
    var port2_method: String? = null
}
