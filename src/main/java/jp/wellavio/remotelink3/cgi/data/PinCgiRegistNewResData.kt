/*
 * Holds a required result and an optional pincode that stays null when omitted.
 */
package jp.wellavio.remotelink3.cgi.data

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "response", strict = false)
class PinCgiRegistNewResData{
    @field:Attribute
    var result: Int? = null

    @field:Attribute (required = false)
    var pincode : String? = null
}
