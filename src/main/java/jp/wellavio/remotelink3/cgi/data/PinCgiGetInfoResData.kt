/*
 * Binds a response element's attributes. result is required, and the PIN code, model, HTTP and
 * HTTPS ports, pchk, version and three URL strings are optional and stay null when absent.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiGetInfoResData {
    /**
     * Missing result makes parsing fail, unlike the optional fields below.
     */
    @field:Attribute
    var result: Int? = null

    @field:Attribute(required = false)
    var pincode: String? = null
    @field:Attribute(required = false)
    var model: String? = null
    @field:Attribute(required = false)
    var port_http: Int? = null
    @field:Attribute(required = false)
    var port_https: Int? = null
    @field:Attribute(required = false)
    var pchk: Int? = null
    @field:Attribute(required = false)
    var version: String? = null
    @field:Attribute(required = false)
    var setpassurl: String? = null
    @field:Attribute(required = false)
    var tlimiturl: String? = null
    @field:Attribute(required = false)
    var logoffurl: String? = null
}
