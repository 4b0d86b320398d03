/*
 * Maps the attributes of a response element onto nullable fields through Simple XML, and strict =
 * false skips any attributes or elements not declared here.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiCheckCurrentResData{
    /**
     * result is required, so parsing fails when it is missing; the optional fields stay null.
     */
    @field:Attribute
    var result: Int? = null

    @field:Attribute(required = false)
    var pchk: Int? = null
    @field:Attribute(required = false)
    var port_http: Int? = null
    @field:Attribute(required = false)
    var port_https: Int? = null
    @field:Attribute(required = false)
    var model: String? = null
    @field:Attribute(required = false)
    var macaddress: String? = null
    @field:Attribute(required = false)
    var setpassurl: String? = null
    @field:Attribute(required = false)
    var tlimiturl: String? = null
    @field:Attribute(required = false)
    var logoffurl: String? = null
}
